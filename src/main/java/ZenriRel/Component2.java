package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// One component of a composite element: its value, its subcomponents and the schema type it is read against.
public class Component2 extends AbstractField {
    private String value = "";
    private final List<Component2> subcomponents = new ArrayList<Component2>();
    private SchemaType schema;
    private String name = "";
    private boolean nil;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        this.nil = false;
    }

    public void setValueAt(int index, String value) {
        while (subcomponents.size() <= index) {
            subcomponents.add(new Component2());
        }
        subcomponents.get(index).setValue(value);
        this.nil = false;
    }

    public Component2 getSubcomponent(int index) {
        return subcomponents.get(index);
    }

    public int getSubcomponentCount() {
        return subcomponents.size();
    }

    public int getSpecifiedSubcomponentCount() {
        int count = subcomponents.size();
        while (count > 0 && subcomponents.get(count - 1).isBlank()) {
            count--;
        }
        return count;
    }

    @Override
    public boolean hasValue(String s) {
        for (Component2 c : subcomponents) {
            if (StringUtils.equalsIgnoreCase(s, c.getName())) {
                return !c.isNil();
            }
        }
        return false;
    }

    public boolean isNil() {
        return nil;
    }

    public void setNil(boolean nil) {
        this.nil = nil;
    }

    public boolean isBlank() {
        return StringUtils.isEmpty(value);
    }

    public SchemaType getSchema() {
        return schema;
    }

    public void setSchema(SchemaType schema) {
        this.schema = schema;
    }

    public Component2 copy() {
        Component2 copy = new Component2();
        copy.value = value;
        copy.schema = schema;
        copy.name = name;
        copy.nil = nil;
        for (Component2 c : subcomponents) {
            copy.subcomponents.add(c.copy());
        }
        return copy;
    }

    public void bindSchema(SchemaType schema) {
        this.schema = schema;
        if (schema != null) {
            this.name = schema.getName();
        }
    }

    public void write(OutputFormat f, boolean output, StringBuilder result) {
        if (!subcomponents.isEmpty()) {
            int count = output ? subcomponents.size() : getSpecifiedSubcomponentCount();
            for (int i = 0; i < count; i++) {
                subcomponents.get(i).write(f, true, result);
                if (i < count - 1) {
                    result.append(f.getLineSeparator());
                }
            }
        } else if (!isBlank() || (output && !isSkipBlank())) {
            SchemaValidator.write(schema instanceof SimpleType ? (SimpleType) schema : null, value, f, result);
        }
    }

    public void validate(Segment s, int index, ErrorReporter r) {
        if (schema instanceof SimpleType) {
            Segment.validateSimple(s, r, (SimpleType) schema, value, index, index);
        }
    }
}
