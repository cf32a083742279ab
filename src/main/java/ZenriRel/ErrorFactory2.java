package ZenriRel;

public class ErrorFactory2 {

    public static ParseException wrap(Throwable cause) {
        return RteExceptions.wrap(cause);
    }

    public static ParseException wrapWithMessage(Throwable cause, String message) {
        return RteExceptions.wrapWithMessage(cause, message);
    }

    public static ParseException dataSourceException(Throwable cause) {
        return RteExceptions.dataSourceException(cause);
    }
}
