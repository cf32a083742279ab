package ZenriRel;

// One attribute of a script tag as written in the script: its name and its unevaluated value.
public class TagAttribute {
    private final String name;
    private final String value;

    public TagAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
