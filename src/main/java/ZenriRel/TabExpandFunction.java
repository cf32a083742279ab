/*
 * Replaces every tab in the input with a run of spaces. The run length comes from the first
 * optional argument through Strings.toInt with a default of 8.
 */
package ZenriRel;

/**
 * Arguments 2: 1=inputstring,2=number of spaces per tab - 8 by default
 */
public class TabExpandFunction extends BaseFunction implements ValueResolver2 {
	public TabExpandFunction() {
	}
	
	@Override
	public String formatValue(String arg1, String[] args) throws ApiException3 {
		int count = 8;
		if ((args != null) && args.length > 0) {
			count = Strings.toInt(args[0], 8);
		}
		String expand="";
		for (int i=0; i < count; i++) {
			expand+=" ";
		}
		// replaceAll treats "\t" as a regex for a tab; a count of 0 or less leaves expand empty,
		// so tabs are deleted.
		return arg1.replaceAll("\t", expand);
	}
}
