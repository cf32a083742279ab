package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Collects the errors raised by tasks running on other threads; the first one is the error to report.
public class ErrorCollector {

    private final List<Exception> errors = new ArrayList<Exception>();

    public static ErrorCollector create() {
        return new ErrorCollector();
    }

    public synchronized void add(Exception error) {
        errors.add(error);
    }

    public synchronized boolean hasError() {
        return !errors.isEmpty();
    }

    public synchronized Exception getError() {
        return errors.isEmpty() ? null : errors.get(0);
    }
}
