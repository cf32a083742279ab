package ZenriRel;

import java.math.BigDecimal;

// Conversions of SQL function arguments to text and dates.
public final class TypeConverter {
    private TypeConverter() {
    }

    public static String toText(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DateUtil) {
            return ((DateUtil) value).format();
        }
        if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time) {
            return value.toString();
        }
        if (value instanceof java.util.Date) {
            return new DateUtil(((java.util.Date) value).getTime()).format();
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.toString();
    }

    public static DateUtil toDate(String text, DateUtil defaultValue) {
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return DateUtil.parse(text);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Function", "The value [{0}] is not a valid date.", text);
        }
    }
}
