/*
 * Wraps a value in an HTML span, styled by the first argument, escaping both.
 */
package ZenriRel;

public class SpanStyleFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(String value, String[] args)
			throws ApiException3 {
		// Any arguments after the first are ignored.
		if (args.length < 1) throw new ApiException3(Strings.e(this), "You must set one parameter.");	
		return "<span style=\"" + Strings.htmlEncode(args [0])  + "\">" + Strings.htmlEncode(value) + "</span>";
	}
}
