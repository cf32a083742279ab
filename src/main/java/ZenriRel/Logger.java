package ZenriRel;

// Writes categorized log lines to a listener, keeping those at or below its verbosity level.
public class Logger {
    private final LogListener listener;
    private final int level;

    public Logger(LogListener listener, int level) {
        this.listener = listener;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled(int messageLevel) {
        return listener != null && messageLevel <= level;
    }

    public void log(int messageLevel, String category, String message, Object... args) {
        if (isEnabled(messageLevel)) {
            listener.log(messageLevel, "[" + category + "] " + MessageFormatter.format(message, args));
        }
    }

    public void log(int messageLevel, String category, Throwable error) {
        log(messageLevel, category, ApiException.getErrorMessage(error));
    }

    public void log(int messageLevel, LogCategory category, String message) {
        if (isEnabled(messageLevel)) {
            listener.log(messageLevel, category.line(message));
        }
    }

    public void log(int messageLevel, LogCategory category, String message, Object... args) {
        if (isEnabled(messageLevel)) {
            listener.log(messageLevel, category.line(MessageFormatter.format(message, args)));
        }
    }

    public void log(int messageLevel, LogCategory category, Throwable error) {
        log(messageLevel, category, ApiException.getErrorMessage(error));
    }

    public void a(String message, Throwable error) {
        log(1, LogCategory.ERROR, message + ": " + ApiException.getErrorMessage(error));
    }
}
