package ZenriRel;

// Creates the handles that time driver operations.
public final class Tracer {
    public static final Tracer INSTANCE = new Tracer();

    private Tracer() {
    }

    public TraceHandle createHandle(String name) {
        return new TraceHandle(name);
    }
}
