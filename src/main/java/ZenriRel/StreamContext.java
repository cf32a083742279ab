package ZenriRel;

// The context a file is opened in for PathUtils; DEFAULT is the plain local file system.
public final class StreamContext {
    public static final StreamContext DEFAULT = new StreamContext();

    private StreamContext() {
    }
}
