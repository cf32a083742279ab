package ZenriRel;

// Error raised while decoding a MIME body, with the component's error code.
public class MimeException extends ApiException {
	public MimeException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}

	public MimeException(int code, String message) {
		super(code, message);
	}
}
