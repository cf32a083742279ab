package ZenriRel;

// The area an error comes from; its code becomes the code of the exceptions made for it.
public class ErrorCategory {
    public static final ErrorCategory CORE = new ErrorCategory("core");
    public static final ErrorCategory SQL = new ErrorCategory("sql");
    public static final ErrorCategory STMT = new ErrorCategory("statement");
    public static final ErrorCategory DATA_SOURCE = new ErrorCategory("datasource");
    public static final ErrorCategory RSB = new ErrorCategory("rsb");

    final String code;

    ErrorCategory(String code) {
        this.code = code;
    }

    String codeFor(Throwable cause) {
        return cause instanceof ApiException3 ? ((ApiException3) cause).getCode() : code;
    }

    @Override
    public String toString() {
        return code;
    }
}
