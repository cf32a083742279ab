package ZenriRel;

// A connection property as validation sees it: its name, display label, data type, default and allowed values.
public class PropertyDefinition {
    public final String name;
    public final String label;
    public final String dataType;
    public final String defaultValue;
    public final String allowedValues;

    public PropertyDefinition(String name, String label, String dataType, String defaultValue, String allowedValues) {
        this.name = name;
        this.label = label == null ? name : label;
        this.dataType = dataType;
        this.defaultValue = defaultValue;
        this.allowedValues = allowedValues;
    }
}
