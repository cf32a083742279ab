package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// Times one operation from start() to close() and logs its name, duration and attributes at FINE level.
public class TraceHandle implements AutoCloseable {
    private static final Logger LOG = Logger.getLogger("ZenriRel.trace");

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private long startNanos = -1;

    public TraceHandle(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public void close() {
        if (startNanos < 0) {
            return;
        }
        long elapsedMillis = (System.nanoTime() - startNanos) / 1000000L;
        startNanos = -1;
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(name + " took " + elapsedMillis + " ms " + attributes);
        }
    }
}
