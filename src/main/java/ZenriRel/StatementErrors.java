package ZenriRel;

public class StatementErrors {

    public static ApiException3 create(ErrorCategory category, String message, Object... args) {
        return new ApiException3(category.code, MessageFormatter.format(message, args));
    }

    public static ApiException3 create(ErrorCategory category, int errorCode, String message, Object... args) {
        return new ApiException3(category.code, MessageFormatter.format(message, args), null, errorCode);
    }

    public static ApiException3 create(Throwable cause, ErrorCategory category) {
        return new ApiException3(category.codeFor(cause), ApiException.getErrorMessage(cause), cause);
    }

    public static ApiException3 createError(ErrorCategory category, String message, Object... args) {
        return create(category, message, args);
    }

    public static ApiException3 error(ErrorCategory category, String message, Object... args) {
        return create(category, message, args);
    }

    public static ApiException3 wrap(Throwable cause) {
        if (cause instanceof ApiException3) {
            return (ApiException3) cause;
        }
        return create(cause, ErrorCategory.CORE);
    }

    public static ApiException3 wrap(ErrorCategory category, Throwable cause, String message, Object... args) {
        return new ApiException3(category.codeFor(cause), MessageFormatter.format(message, args), cause);
    }
}
