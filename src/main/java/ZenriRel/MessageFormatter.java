package ZenriRel;

public class MessageFormatter {

    public static String format(String message, Object... args) {
        return ErrorMessages2.getLocalizedMessage(null, message, args == null ? new Object[0] : args);
    }

    public static String getMessage(String message) {
        return format(message);
    }

    public static String localize(String message) {
        return format(message);
    }

    public static ParseException error(String message, Object... args) {
        return new ParseException(ErrorCategory.SQL.code, format(message, args));
    }
}
