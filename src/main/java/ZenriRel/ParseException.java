package ZenriRel;

// An error raised while parsing; carries the 1-based position where parsing failed (0 if unknown).
public class ParseException extends ApiException3 {
    private int position;

    public ParseException(String code, String message) {
        super(code, message);
    }

    public ParseException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public ParseException(String code, String message, String details) {
        super(code, message);
        setDetails(details);
    }

    public ParseException(String code, String message, int position) {
        super(code, message);
        this.position = position;
    }

    ParseException(String code, String message, Throwable cause, int errorCode) {
        super(code, message, cause, errorCode);
    }

    public int getPosition() {
        return position;
    }
}
