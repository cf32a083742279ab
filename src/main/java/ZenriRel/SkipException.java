package ZenriRel;

// Thrown to stop running the rest of a script without an error.
public class SkipException extends ApiException3 {
	public SkipException(String code, String message) {
		super(code, message);
	}
}
