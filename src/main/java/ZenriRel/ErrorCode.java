package ZenriRel;

public class ErrorCode extends ErrorCategory {
    private ErrorCode() {
        super(null);
    }
}
