/*
 * Turns a date string into its distance from a reference date, measured in a unit named by the
 * first parameter and returned as a string. The second parameter picks the reference through
 * DateUtil.forZone, and the third is a timezone used both there and when parsing. Any failure is
 * rethrown as ApiException3.
 */
package ZenriRel;

public class DateDiffFunction extends BaseFunction implements ValueResolver2 {

	@Override
	public String formatValue(String str, String[] parms) throws ApiException3 {
		try {
			String diffIn = "Minute"; DateUtil tz = DateUtil.getDefault(); String parmTimezone = null;
			if (parms != null) {
				if (parms.length > 0)
					diffIn = StringUtils.defaultString(parms[0], diffIn);
				// The timezone is read before the forZone call below so that call receives it.
				if (parms.length > 2)
					parmTimezone = parms[2];
				if (parms.length > 1) 
					tz = DateUtil.forZone(parms[1], parmTimezone);
			}
			// Matching ignores case, so "Hour" selects code 1. An unknown unit leaves -1, which is
			// passed to diff unchanged.
			diffIn = diffIn.toLowerCase();
			// unit codes: 0 day, 1 hour, 2 minute, 3 second, 4 millisecond
			int diffin = -1;
			if (diffIn.equals("day"))
				diffin = 0;
			else if(diffIn.equals("hour"))
				diffin = 1;
			else if(diffIn.equals("minute"))
				diffin = 2;
			else if(diffIn.equals("second"))
				diffin = 3;
			else if(diffIn.equals("millisecond"))
				diffin = 4;   

			DateUtil date = StringUtils.parseDate(str, DateUtil.getDefault(), parmTimezone);
			return StringUtils.toStringValue(date.diff(tz, diffin));
		}
		catch (Exception e) {
			throw new ApiException3(StringUtils.describe(this), StringUtils.messageOf(e));
		}
	}
}
