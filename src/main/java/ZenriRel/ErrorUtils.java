package ZenriRel;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static ApiException3 findCause(Throwable error) {
        return RteExceptions.propagate(error);
    }

    // Fatal: the data source failed, or the error is not one of the driver's own; other errors only mean "cannot do this here".
    public static boolean isFatal(Throwable error) {
        ApiException3 cause = findCause(error);
        return cause == null || ErrorCategory.DATA_SOURCE.code.equals(cause.getCode());
    }
}
