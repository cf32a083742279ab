package ZenriRel;

public class ErrorFactory {

    public static ParseException create(String source, String message, Object... args) {
        return new ParseException(source, MessageFormatter.format(message, args));
    }

    public static ParseException create(ErrorMessage message) {
        return new ParseException(message.getCategory().toString(), message.getMessage());
    }

    public static ParseException formatException(String source, String message, Object... args) {
        return create(source, message, args);
    }

    public static String format(String message, Object... args) {
        return MessageFormatter.format(message, args);
    }
}
