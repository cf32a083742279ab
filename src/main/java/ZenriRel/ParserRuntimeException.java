package ZenriRel;

// An error of the XML parser raised through a call that cannot declare it.
public class ParserRuntimeException extends ApiException {
    public ParserRuntimeException(ApiException cause) {
        super(cause, cause.getMessage());
    }
}
