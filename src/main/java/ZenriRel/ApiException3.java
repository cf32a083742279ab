package ZenriRel;

// An ApiException that also carries a string code (the source or category of the error) and optional details.
public class ApiException3 extends ApiException {
    private final String code;
    private String details;

    public ApiException3(String code, String message) {
        this(code, message, (Throwable) null);
    }

    public ApiException3(String code, String message, Throwable cause) {
        this(code, message, cause, cause == null ? 0 : errorCodeOf(cause));
    }

    ApiException3(String code, String message, Throwable cause, int errorCode) {
        super(cause, errorCode, message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
