package ZenriRel;

import java.util.Vector;

// One command-line option: its names, whether it takes a value, and the values given for it.
public class ArgumentSpec {
    private final String longName;
    private final String description;
    private String shortName;
    private boolean required;
    private boolean valueOptional;
    private int argCount = -1;
    private String placeholder;
    private final Vector<String> values = new Vector<>();

    public ArgumentSpec(String longName, String description) {
        this.longName = longName == null ? null : NameUtils.normalize(longName);
        this.description = description;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName == null ? null : NameUtils.normalize(shortName);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isValueOptional() {
        return valueOptional;
    }

    public void setValueOptional(boolean valueOptional) {
        this.valueOptional = valueOptional;
    }

    public void setArgCount(int argCount) {
        this.argCount = argCount;
    }

    public boolean takesArgument() {
        return argCount > 0;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public Vector<String> getValues() {
        return values;
    }

    public void clearValues() {
        values.clear();
    }
}
