package ZenriRel;

public class QueryException extends ApiException3 {

    public QueryException(String message) {
        super(ErrorCategory.SQL.code, message);
    }

    public QueryException(Throwable cause) {
        super(ErrorCategory.SQL.codeFor(cause), ApiException.getErrorMessage(cause), cause);
    }

    private QueryException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public static QueryException create(ErrorCategory category, String message, Object... args) {
        return new QueryException(category.code, MessageFormatter.format(message, args), null);
    }

    public static QueryException wrap(ErrorCategory category, Throwable cause, String message, Object... args) {
        return new QueryException(category.codeFor(cause), MessageFormatter.format(message, args), cause);
    }
}
