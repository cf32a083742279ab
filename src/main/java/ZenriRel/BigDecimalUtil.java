/*
 * Parses decimal text into a BigDecimal and formats one back to text through the shared string
 * helpers.
 */
package ZenriRel;

import java.math.BigDecimal;
import java.text.NumberFormat;

class BigDecimalUtil
{
	public static BigDecimal parseBigDecimal(String dec, BigDecimal defVal)
		throws ApiException3
	{
		// Null or empty text yields defVal; the plain constructor is tried first, so "1,234.5"
		// fails there, then parses through the default locale format (for example to 1234.5), and
		// any remaining failure becomes a QueryException naming the input.
		if (Strings.isEmpty(dec)) return defVal;
		try {
			BigDecimal n = null;
			try {
				n = new BigDecimal(dec);
			} catch (Exception localException) {
				// fall back to the locale's number format
				Number x = NumberFormat.getInstance().parse(dec);

				n = new BigDecimal(x.toString());
			}

			return n;
		} catch (Exception e) {
			throw new QueryException("Error parsing BigDecimal value [" + dec + "].");
		}
	}

	public static String formatBigDecimal(BigDecimal n)
	{
		return Strings.formatDecimal(n);
	}
}
