/*
 * Upper-cases the first character when it is a letter and keeps the rest as given; input for which
 * StringUtils.L holds yields an empty string.
 */
package ZenriRel;

public class CapitalizeFormatter extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(final String s, final String[] array) throws ApiException3 {
		if (StringUtils.L(s)) {
			return "";
		}
		char c = s.charAt(0);
		if (Character.isLetter(c)) {
			c = Character.toUpperCase(c);
		}
		return c + s.substring(1);
	}
}
