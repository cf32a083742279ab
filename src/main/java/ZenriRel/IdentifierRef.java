package ZenriRel;

// A reference to a table by name and alias.
public class IdentifierRef {
    private final String name;
    private final String alias;

    public IdentifierRef(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
