package ZenriRel;

// The schema of one EDI element: its path in the segment (N1.2), name, label and how often it may repeat; simple or composite.
public abstract class SchemaType {
    public static final int SIMPLE = 1;
    public static final int COMPOSITE = 2;

    private String path = "";
    private String name = "";
    private String label = "";
    private int maxCount = 1;
    private boolean required;

    public abstract int getType();

    public abstract int getLength();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean allowsEmpty() {
        return !required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isComplex() {
        return getType() == COMPOSITE;
    }

    public boolean isEqualTo(SchemaType other) {
        return other != null && getType() == other.getType() && path.equals(other.path) && name.equals(other.name)
                && label.equals(other.label) && maxCount == other.maxCount;
    }
}
