/*
 * Implements a DATENAME function that names one part of a date. The first argument, a date-part
 * name or abbreviation, is lowercased and looked up in a static table to get a DatePart. The
 * second argument is read as text, parsed into a date, and the chosen part is returned as a
 * string. Month and weekday come back as formatted names, and the other parts as numbers.
 */
package ZenriRel;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * DATENAME function.
 */
public class DateNameFunction extends AbstractFunction {

    /**
     * Date part names and abbreviations.
     */
    private static final Hashtable<String, DatePart> DATE_PARTS = new Hashtable<String, DatePart>();

    static {
        // Keys are all lowercase, and evaluate lowercases its input before the lookup, so "YEAR"
        // and "Yy" both match.
        DATE_PARTS.put("year", DatePart.YEAR);
        DATE_PARTS.put("yy", DatePart.YEAR);
        DATE_PARTS.put("yyyy", DatePart.YEAR);
        DATE_PARTS.put("quarter", DatePart.QUARTER);
        DATE_PARTS.put("qq", DatePart.QUARTER);
        DATE_PARTS.put("q", DatePart.QUARTER);
        DATE_PARTS.put("month", DatePart.MONTH);
        DATE_PARTS.put("mm", DatePart.MONTH);
        DATE_PARTS.put("m", DatePart.MONTH);
        DATE_PARTS.put("dayofyear", DatePart.DAY_OF_YEAR);
        DATE_PARTS.put("dy", DatePart.DAY_OF_YEAR);
        // "y" maps to day of year, not to year.
        DATE_PARTS.put("y", DatePart.DAY_OF_YEAR);
        DATE_PARTS.put("day", DatePart.DAY);
        DATE_PARTS.put("dd", DatePart.DAY);
        DATE_PARTS.put("d", DatePart.DAY);
        DATE_PARTS.put("week", DatePart.WEEK);
        DATE_PARTS.put("wk", DatePart.WEEK);
        DATE_PARTS.put("ww", DatePart.WEEK);
        DATE_PARTS.put("weekday", DatePart.WEEKDAY);
        DATE_PARTS.put("dw", DatePart.WEEKDAY);
        DATE_PARTS.put("hour", DatePart.HOUR);
        DATE_PARTS.put("hh", DatePart.HOUR);
        DATE_PARTS.put("minute", DatePart.MINUTE);
        DATE_PARTS.put("mi", DatePart.MINUTE);
        DATE_PARTS.put("n", DatePart.MINUTE);
        DATE_PARTS.put("second", DatePart.SECOND);
        DATE_PARTS.put("ss", DatePart.SECOND);
        DATE_PARTS.put("s", DatePart.SECOND);
        DATE_PARTS.put("millisecond", DatePart.MILLISECOND);
        DATE_PARTS.put("ms", DatePart.MILLISECOND);
        DATE_PARTS.put("microsecond", DatePart.MICROSECOND);
        DATE_PARTS.put("mcs", DatePart.MICROSECOND);
        DATE_PARTS.put("nanosecond", DatePart.NANOSECOND);
        DATE_PARTS.put("ns", DatePart.NANOSECOND);
        // Both keys resolve, but TZ_OFFSET always throws in evaluate.
        DATE_PARTS.put("tzoffset", DatePart.TZ_OFFSET);
        DATE_PARTS.put("tz", DatePart.TZ_OFFSET);
    }

    /**
     * Constructor.
     */
    public DateNameFunction() {
        super("DATENAME", 12, 2, 2);
    }

    @Override
    public Object evaluate(QueryContext3 qinfo, Object[] parms) throws Exception {

        // The argument checks run before parms[0] and parms[1] are indexed.
        checkArguments(parms);

        // If the first parm is found return the date name.
        if (isNull(parms[0]) == false && TypeConverter.toText(parms[0], (String) null).length() > 0) {
            // A null date yields a null result, but only after the date part has been found
            // non-null and non-empty.
            if (isNull(parms[1]))
                return (null);
            // Parse the date.
            String datestr = TypeConverter.toText(parms[1], (String) null);
            DateUtil date = TypeConverter.toDate(datestr, (DateUtil) null);

            // Convert the date part string to one of the constants.
            DatePart dpn = DatePart.NONE;
            // An unknown name leaves dpn as NONE, which falls to the default case and throws an
            // invalid date-part error.
            if (DATE_PARTS.containsKey(TypeConverter.toText(parms[0], (String) null).toLowerCase())) {
                dpn = (DatePart) DATE_PARTS.get(TypeConverter.toText(parms[0], (String) null).toLowerCase());
            }

            // Return the appropriate date part.
            switch (dpn) {
                case YEAR:
                    return ("" + date.getYear());
                case QUARTER:
                    // Months count from 1 here, so month 8 gives (8-1)/3+1 = 3.
                    return ("" + ((date.getMonth() - 1) / 3 + 1));
                case MONTH:
                    return (date.format("MMMM"));
                case DAY_OF_YEAR:
                    return ("" + date.getDayOfYear());
                case DAY:
                    return ("" + date.getDay());
                case WEEK:
                    // Calendar uses the default time zone and locale; only the first day of week
                    // is forced to Sunday, so the minimal days in the first week still follow the
                    // locale.
                    Calendar c = Calendar.getInstance();
                    c.setFirstDayOfWeek(Calendar.SUNDAY);
                    c.setTime(date.toDate());
                    return ("" + c.get(Calendar.WEEK_OF_YEAR));
                case WEEKDAY:
                    return (date.format("dddd"));
                case HOUR:
                    return ("" + date.getHour());
                case MINUTE:
                    return ("" + date.getMinute());
                case SECOND:
                    return ("" + date.getSecond());
                case MILLISECOND:
                    return ("" + date.getMillisecond());
                case MICROSECOND:
                    // Nanoseconds divided by 1000 are zero-padded to six digits, so 1234567 ns
                    // becomes "001234".
                    return (String.format("%06d", new Object[]{Integer.valueOf(date.getNanos() / 1000)}));
                case NANOSECOND:
                    // This uses the full nanosecond field padded to nine digits, so 1234567
                    // becomes "001234567".
                    return (String.format("%09d", new Object[]{Integer.valueOf(date.getNanos())}));
                case TZ_OFFSET:
                    throw ErrorFactory.create("Function", MessageFormatter.localize("TZoffset is not yet supported."), new Object[0]);
                default: {
                    throw ErrorFactory.create("Function", MessageFormatter.localize("Invalid date-part string."), new Object[0]);
                }
            }
        } else {
            // A null or empty date part is rejected before the date is looked at.
            throw ErrorFactory.create("Function", MessageFormatter.localize("The date part cannot be null."), new Object[0]);
        }
    }
}
