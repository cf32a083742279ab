package ZenriRel;

public class ApiRuntimeException extends UncheckedApiException {
    public ApiRuntimeException(ApiException apiException) {
        super(apiException);
    }
}
