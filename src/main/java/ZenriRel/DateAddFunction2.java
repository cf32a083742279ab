/*
 * Implements a date-add function taking a date-part name, an integer count, a datetime parsed by
 * DateUtil, and an optional format. A static alias table maps each date-part spelling to a code
 * from 0 to 12. A switch on that code calls the matching DateUtil add method. The result is the
 * shifted date's toString, or its format output when a format is given. Bad counts, unparsable
 * dates, unknown parts and the microsecond and nanosecond parts all raise ApiException3.
 */
package ZenriRel;

import java.util.Hashtable;

public class DateAddFunction2 extends FunctionBase
	implements ValueResolver2 {
	/**
	 * Keys are lowercase aliases and values are the part codes switched on in evaluate. Several
	 * aliases share one code: year, yy and yyyy all map to 0.
	 */
	private static Hashtable DATE_PARTS = new Hashtable();
	static {
		DATE_PARTS.put("year", new Integer(0));
		DATE_PARTS.put("yy", new Integer(0));
		DATE_PARTS.put("yyyy", new Integer(0));

		DATE_PARTS.put("quarter", new Integer(1));
		DATE_PARTS.put("qq", new Integer(1));
		DATE_PARTS.put("q", new Integer(1));

		DATE_PARTS.put("month", new Integer(2));
		DATE_PARTS.put("mm", new Integer(2));
		DATE_PARTS.put("m", new Integer(2));

		DATE_PARTS.put("dayofyear", new Integer(3));
		DATE_PARTS.put("dy", new Integer(3));
		DATE_PARTS.put("y", new Integer(3));

		DATE_PARTS.put("day", new Integer(4));
		DATE_PARTS.put("dd", new Integer(4));
		DATE_PARTS.put("d", new Integer(4));

		DATE_PARTS.put("week", new Integer(5));
		DATE_PARTS.put("wk", new Integer(5));
		DATE_PARTS.put("ww", new Integer(5));

		DATE_PARTS.put("weekday", new Integer(6));
		DATE_PARTS.put("dw", new Integer(6));

		DATE_PARTS.put("hour", new Integer(7));
		DATE_PARTS.put("hh", new Integer(7));

		DATE_PARTS.put("minute", new Integer(8));
		DATE_PARTS.put("mi", new Integer(8));
		DATE_PARTS.put("n", new Integer(8));

		DATE_PARTS.put("second", new Integer(9));
		DATE_PARTS.put("ss", new Integer(9));
		DATE_PARTS.put("s", new Integer(9));

		DATE_PARTS.put("millisecond", new Integer(10));
		DATE_PARTS.put("ms", new Integer(10));

		DATE_PARTS.put("microsecond", new Integer(11));
		DATE_PARTS.put("mcs", new Integer(11));

		DATE_PARTS.put("nanosecond", new Integer(12));
		DATE_PARTS.put("ns", new Integer(12));
	}

	public DateAddFunction2() {

	}

	/**
	 * The parameters to the dateadd function as follows:
	 * String datePartString - the date part string like day, dayofyear etc.
	 * String number of units to add
	 * String date
	 * String format specifier (optional)
	 */
	@Override
	public String evaluate(String[] p)
		throws ApiException3 {
		// Three or four arguments are accepted; fewer or more are rejected before any parsing.
		if (p.length < 3) {
			throw ExceptionFactory.create(
				Strings.nameOf(this),
				"You must set one parameter.",
				new Object[] {
			});
		}

		if (p.length > 4) {
			throw ExceptionFactory.create(
				Strings.nameOf(this),
				"You must set one parameter.",
				new Object[] {
			});
		}

		int num = 0;
		try {
			// Only whole numbers pass: "1.5" or "" fall into the catch and are reported with the
			// provided text.
			num = Integer.parseInt(p[1]);
		} catch (Exception e) {
			throw ExceptionFactory.create(
				Strings.nameOf(this),
				"You must provide an integer. Provided [{0}].",
				new Object[] { p[1] });
		}

		DateUtil date = null;
		try {
			date = DateUtil.parse(p[2]);
		} catch (Exception e) {
			throw ExceptionFactory.create(
				Strings.nameOf(this),
				"The value is not a valid datetime. Provided [{0}].",
				new Object[] { p[2] });
		}

		String format = null;
		if (p.length > 3) {
			format = p[3];
		}

		// Lowercasing makes aliases case-insensitive, so "DAY" finds "day". A null part becomes
		// empty, which no key matches, so it stays -1 and reaches the default branch.
		String datePartString = p[0] == null ? "" : p[0].toLowerCase();
		int datePart = -1;
		if (DATE_PARTS.containsKey(datePartString)) {
			datePart = ((Integer) DATE_PARTS.get(datePartString)).intValue();
		}

		switch (datePart) {
			case 0 : //year
				{
					date.addYears(num);
					break;
				}
			case 1 : //quarter
				{
					// A quarter is three months, so num = 2 adds 6 months.
					date.addMonths(3 * num);
					break;
				}
			case 2 : //month
				{
					date.addMonths(num);
					break;
				}
			case 3 : //day of year
				{
					// Day of year, like day and weekday, adds plain days.
					date.addDays(num);
					break;
				}
			case 4 : //day
				{
					date.addDays(num);
					break;
				}
			case 5 : //week
				{
					// A week is seven days, so num = -1 moves the date back 7 days.
					date.addDays(7 * num);
					break;
				}
			case 6 : //weekday
				{
					date.addDays(num);
					break;
				}
			case 7 : //hour
				{
					date.addHours(num);
					break;
				}
			case 8 : //minute
				{
					date.addMinutes(num);
					break;
				}
			case 9 : //second
				{
					date.addSeconds(num);
					break;
				}
			case 10 : //millisecond
				{
					date.addMilliseconds(num);
					break;
				}
			case 11 : //microsecond
				{
					throw ExceptionFactory.create(
						"dateadd",
						"Microsecond is not yet supported.",
						new Object[] {
					});
				}
			case 12 : //nanosecond
				{
					throw ExceptionFactory.create(
						"dateadd",
						"Nanosecond is not yet supported.",
						new Object[] {
					});
				}
			default :
				{
					throw ExceptionFactory.create(
						"dateadd",
						"Invalid date part string [{0}].",
						new Object[] { datePartString });
				}
		}

		// Without a fourth argument, the DateUtil default string form is returned.
		if (format == null) {
			return date.toString();
		}

		return date.format(format);
	}
}
