package ZenriRel;

// One attribute of the element being parsed: its local name, its namespace prefix and its value.
public class ParamInfo {
    private final String name;
    private final String type;
    private final String value;

    public ParamInfo(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefault() {
        return value;
    }
}
