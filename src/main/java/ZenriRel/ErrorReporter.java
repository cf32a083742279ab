package ZenriRel;

// Receives the errors found while reading data: a code or level, a message and the details of where the error was found.
public interface ErrorReporter extends ListenerContext {
    void report(int code, String message, Object... details);
}
