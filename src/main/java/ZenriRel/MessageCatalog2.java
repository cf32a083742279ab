package ZenriRel;

public class MessageCatalog2 {

    public static ParseException error(String message) {
        return ErrorFactory3.create(message);
    }

    public static ParseException formatError(String message, Object... args) {
        return ErrorFactory3.create(message, args);
    }

    public static ParseException dataSourceException(String message, Object... args) {
        return ErrorFactory3.dataSourceException(message, args);
    }

    public static ParseException dataSourceNotice(String message, Object... args) {
        return ErrorFactory3.dataSourceNotice(message, args);
    }

    public static ParseException dataSourceWarning(String message) {
        return ErrorFactory3.dataSourceException(message);
    }

    public static ParseException connectionError(String message) {
        return ErrorFactory3.dataSourceException(message);
    }

    public static ParseException loginError(String message) {
        return ErrorFactory3.dataSourceException(message);
    }

    public static ParseException oauthException(String message) {
        return ErrorFactory3.dataSourceException(message);
    }

    public static ParseException oauthConfigError(String message) {
        return ErrorFactory3.dataSourceException(message);
    }

    public static ParseException sqlException(String message, Object... args) {
        return ErrorFactory3.sqlException(message, args);
    }

    public static ParseException invalidRequest(String message) {
        return ErrorFactory3.sqlException(message);
    }

    public static ParseException columnError(String message) {
        return ErrorFactory3.sqlException(message);
    }

    public static ParseException formatColumnError(String message, Object... args) {
        return ErrorFactory3.sqlException(message, args);
    }

    public static ParseException filterRequired(Throwable cause, String columns) {
        return new ParseException(ErrorCategory.SQL.codeFor(cause),
                MessageFormatter.format("A filter on the following column(s) is required: {0}.", columns), cause);
    }

    public static ParseException queryError(ApiRequest request, String message) {
        return ErrorFactory3.queryError(request, message);
    }

    public static ParseException requiredAttributeError(ApiRequest request, String attribute) {
        return ErrorFactory3.requiredAttributeError(request, attribute);
    }

    public static ParseException missingParameter(ApiRequest request, String parameter) {
        return ErrorFactory3.requiredAttributeError(request, parameter);
    }

    public static ParseException requiredColumnsException(Exception cause, String columns) {
        return ErrorFactory3.requiredColumnsException(cause, columns);
    }
}
