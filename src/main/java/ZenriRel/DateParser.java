package ZenriRel;

import java.time.DateTimeException;

// Reads the day of the month out of a date given as text (the DAY formula).
class DateParser {
    public String parse(String text) throws ApiException3 {
        if (text == null || text.trim().length() == 0) {
            return "";
        }
        DateUtil date;
        try {
            date = DateUtil.parse(text);
        } catch (IllegalArgumentException | DateTimeException e) {
            throw ErrorFactory.create("DAY", "The value is not a valid datetime. Provided [{0}].", text);
        }
        return String.valueOf(date.getDay());
    }
}
