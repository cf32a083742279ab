package ZenriRel;

// One "name = value" entry of a statement's WITH clause.
public class Option implements DeepCloneable {
    private final String name;
    private final AbstractElement value;

    public Option(String name, AbstractElement value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object clone() {
        return new Option(name, value == null ? null : (AbstractElement) value.clone());
    }
}
