package ZenriRel;

import java.util.Hashtable;
import java.util.Vector;

// A parsed script tag ("rsb:push", ...): its attributes, child tags and the handler that runs it.
public class TagElement extends ParseNode implements ProviderRef {
    private final String scheme;
    private final String name;
    public final Vector attributes = new Vector();
    public final String location;
    public Object handler;
    public int transactionLevel = 1;
    public final Hashtable variables = new Hashtable();
    private final Vector children = new Vector();
    private TagElement parent;

    public TagElement(Loader source, int line, String qualifiedName) {
        super(source, line);
        int colon = qualifiedName.indexOf(':');
        this.scheme = colon > 0 ? qualifiedName.substring(0, colon) : "";
        this.name = colon > 0 ? qualifiedName.substring(colon + 1) : qualifiedName;
        String file = source == null || source.path == null ? "" : LoaderUtil.fileName(source.path) + ", ";
        this.location = file + "line " + (line - (source == null ? 0 : source.firstLine));
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTagName() {
        return scheme.isEmpty() ? name : scheme + ":" + name;
    }

    public TagElement getParent() {
        return parent;
    }

    public void setParent(TagElement parent) {
        this.parent = parent;
    }

    public Vector getChildren() {
        return children;
    }

    public void addChild(TagElement child) {
        child.parent = this;
        children.add(child);
    }

    public void removeChild(TagElement child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }
}
