package ZenriRel;

public class ErrorFactory3 {

    public static ParseException create(String message, Object... args) {
        return new ParseException(ErrorCategory.CORE.code, MessageFormatter.format(message, args));
    }

    public static ParseException createException(String message) {
        return create(message);
    }

    public static ParseException newException(String message) {
        return create(message);
    }

    public static ParseException formatted(String message, Object... args) {
        return create(message, args);
    }

    public static String format(String message, Object[] args) {
        return MessageFormatter.format(message, args);
    }

    public static ParseException dataSourceException(String message, Object... args) {
        return new ParseException(ErrorCategory.DATA_SOURCE.code, MessageFormatter.format(message, args));
    }

    public static ParseException dataSourceNotice(String message, Object... args) {
        return dataSourceException(message, args);
    }

    public static ParseException sqlException(String message, Object... args) {
        return new ParseException(ErrorCategory.SQL.code, MessageFormatter.format(message, args));
    }

    public static ParseException queryError(ApiRequest request, String message) {
        return new ParseException(ErrorCategory.STMT.code, MessageFormatter.format(message));
    }

    public static ParseException requiredAttributeError(ApiRequest request, String attribute) {
        return fromException(null, attribute);
    }

    public static ParseException fromException(Exception cause, String attribute) {
        return new ParseException(ErrorCategory.STMT.code,
                MessageFormatter.format("The '{0}' input attribute must be specified.", attribute), cause);
    }

    public static ParseException requiredColumnsException(Exception cause, String columns) {
        return new ParseException(ErrorCategory.SQL.code,
                MessageFormatter.format("The column(s) '{0}' must be specified.", columns), cause);
    }
}
