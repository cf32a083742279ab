package ZenriRel;

import java.util.Enumeration;

// A loaded script source: the path it came from, the line of that file where the script text starts, and its parsed tag tree.
public class Loader {
    public String path;
    public int firstLine;
    public TagElement context;
    public String localPath;

    public Loader() {
    }

    public Loader(String path, int firstLine) {
        this.path = path;
        this.firstLine = firstLine;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return path != null ? path : "inline:" + Integer.toHexString(System.identityHashCode(this));
    }

    public void run(ExecutionContext ctx) throws ApiException3 {
        if (context == null) {
            throw new ParseException("rsb:parse", "The script " + getId() + " has not been loaded.");
        }
        run(context, ctx);
    }

    static void run(TagElement tag, ExecutionContext ctx) throws ApiException3 {
        if (tag.handler instanceof TagHandler) {
            ((TagHandler) tag.handler).process(ctx);
            return;
        }
        Enumeration e = tag.getChildren().elements();
        while (e.hasMoreElements()) {
            run((TagElement) e.nextElement(), ctx);
        }
    }
}
