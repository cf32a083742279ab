package ZenriRel;

// An item attribute name split into its namespace prefix (null when none) and the label shown for it.
public class FieldMapping {
    public final String prefix;
    public final String label;

    public FieldMapping(String prefix, String label) {
        this.prefix = prefix;
        this.label = label;
    }
}
