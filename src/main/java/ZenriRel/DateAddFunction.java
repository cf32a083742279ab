/*
 * Date arithmetic function for templates: it parses the input date, shifts it by a signed amount
 * in one unit and formats the result. Arguments are positional (interval, amount, time zone,
 * options), and missing ones default to one minute. Any failure, including an unknown interval, is
 * reported as an ApiException3 carrying this function's name.
 */
package ZenriRel;

public class DateAddFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(String originalDate, String[] args) throws ApiException3 {
		
		try {
			String interval = "Minute";
			int dateValue = 1;
			String timeZone = null;
			
			String options = null;
			if (args != null) {
				if (args.length > 0) {
					interval = StringUtils.ifEmpty(args[0],interval);
				}
				if (args.length > 1) {
					dateValue = StringUtils.parseInt(args[1],dateValue);
				}
				if (args.length > 2) {
					timeZone = args[2];
				}
				if (args.length > 3) {
					options = args[3];
				}
				
				// An empty time zone falls back to the options argument, so the fourth value can
				// stand in for a missing third.
				if (StringUtils.isNullOrEmpty(timeZone))
				{
					timeZone = options;
				}
			}
			
			// An unparsable or missing date defaults to the current time.
			DateUtil dt = StringUtils.parseDate(originalDate, DateUtil.now(),options);
			
			// Lower-casing makes the interval match case-insensitively, so "Day" and "DAY" both
			// select addDays; args ["day", "-2"] pass -2 to addDays.
			interval = interval.toLowerCase();
			if (interval.equals("year")) {
				dt.addYears(dateValue);
			} else if (interval.equals("month")) {
				dt.addMonths(dateValue);
			} else if (interval.equals("day")) {
				dt.addDays(dateValue);
			} else if (interval.equals("hour")) {
				dt.addHours(dateValue);
			} else if (interval.equals("minute")) {
				dt.addMinutes(dateValue);
			} else if (interval.equals("second")) {
				dt.addSeconds(dateValue);
			} else if (interval.equals("millisecond")) {
				dt.addMilliseconds(dateValue);
			} else {
				throw new ApiException3(
						StringUtils.getName(this), "Wrong interval specified.");
			}
			
			return dt.format(timeZone);
		} catch (Exception e) {
			// The wrong-interval exception is also caught here and rewrapped with its message.
			throw new ApiException3(
					StringUtils.getName(this), StringUtils.getMessage(e));
		}
	}
}
