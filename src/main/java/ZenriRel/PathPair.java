package ZenriRel;

// A script path split into its base directory and the resolved path.
public class PathPair {
    public final String base;
    public final String path;

    public PathPair(String base, String path) {
        this.base = base;
        this.path = path;
    }
}
