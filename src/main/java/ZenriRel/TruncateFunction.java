/*
 * Cuts a string to the length in its first parameter, leaving it unchanged when that length is
 * negative or not exceeded; "abcdef" with "3" gives "abc".
 */
package ZenriRel;

public class  TruncateFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(String value, String[] params) throws ApiException3 {
		if (params.length < 1) {
			throw new ApiException3(Strings.nameOf(this), "You must set one parameter.");
		} else {
			int l = Strings.toInt(params[0], 1);
			if (l >= 0 && value.length() > l) {
				value = value.substring(0, l);
			}

			return value;
		}
	}
}
