package ZenriRel;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static ApiException3 findCause(Throwable error) {
        return RteExceptions.propagate(error);
    }

    public static boolean isFatal(Throwable error) {
        ApiException3 cause = findCause(error);
        return cause == null || ErrorCategory.DATA_SOURCE.code.equals(cause.getCode());
    }
}
