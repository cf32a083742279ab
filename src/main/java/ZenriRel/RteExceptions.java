package ZenriRel;

// Wraps errors raised at run time; a wrapped ApiException3 keeps its code and becomes the cause.
public class RteExceptions {

    public static ParseException wrap(Throwable cause) {
        if (cause instanceof ParseException) {
            return (ParseException) cause;
        }
        return wrapWithMessage(cause, ApiException.getErrorMessage(cause));
    }

    public static ParseException wrapWithMessage(Throwable cause, String message) {
        return new ParseException(ErrorCategory.CORE.codeFor(cause), message, cause);
    }

    public static ParseException unknown(Throwable cause, String message) {
        return wrapWithMessage(cause, message);
    }

    public static ParseException dataSourceException(Throwable cause) {
        return dataSourceWrap(cause, ApiException.getErrorMessage(cause));
    }

    public static ParseException dataSourceWrap(Throwable cause, String message) {
        return new ParseException(ErrorCategory.DATA_SOURCE.codeFor(cause), message, cause);
    }

    public static ParseException dataSourceCause(Throwable cause, String message) {
        return dataSourceWrap(cause, message);
    }

    public static ParseException wrapDataSourceWithCode(Throwable cause, String message) {
        return dataSourceWrap(cause, message);
    }

    public static ParseException httpException(Throwable cause) {
        return dataSourceException(cause);
    }

    public static ParseException oauthException(Throwable cause, String message) {
        return dataSourceWrap(cause, message);
    }

    public static ParseException oauthException(Throwable cause, LocalizedText message) {
        return oauthException(cause, message.toString());
    }

    public static ParseException wrapOAuthError(Throwable cause, String message, int errorCode) {
        return new ParseException(ErrorCategory.DATA_SOURCE.codeFor(cause), message, cause, errorCode);
    }

    public static ParseException fromMessage(String message) {
        return new ParseException(ErrorCategory.SQL.code, message);
    }

    public static ParseException create(String message) {
        return fromMessage(message);
    }

    public static boolean isWrapped(Throwable error) {
        return error != null && error.getCause() instanceof ApiException3;
    }

    public static ApiException3 propagate(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof ApiException3) {
                return (ApiException3) t;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return null;
    }
}
