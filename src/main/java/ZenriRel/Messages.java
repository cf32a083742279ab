package ZenriRel;

// Texts of the messages the query rewriter reports, and the command-line option errors.
public enum Messages {
    CONTRADICTION("The condition can never be true; it was replaced by FALSE."),
    SQL_MISMATCH("The rebuilt SQL does not match the original condition: "),
    SQL_MISMATCH_SEPARATOR(" <> "),
    SQL_MISMATCH_END(".");

    public static final String unknownOption = "Unknown option: {0}.";
    public static final String missingValue = "A value is required for the option: {0}.";

    private final String text;

    Messages(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }

    public String with(String detail) {
        return text + detail;
    }

    public static String format(String message, Object... args) {
        return MessageFormatter.format(message, args);
    }

    public static String get(String message) {
        return MessageFormatter.localize(message);
    }
}
