package ZenriRel;

public class ClientException extends ApiException {
    public ClientException(int code, String message) {
        super(code, message);
    }
}
