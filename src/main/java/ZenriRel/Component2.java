package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// One component of a composite element: its value, its subcomponent values and the schema type it is read against.
public class Component2 {
    private String value = "";
    private final List<String> subcomponents = new ArrayList<String>();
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
            subcomponents.add("");
        }
        subcomponents.set(index, value == null ? "" : value);
        this.nil = false;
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

    public void bindSchema(SchemaType schema) {
        this.schema = schema;
        if (schema != null) {
            this.name = schema.getName();
        }
    }

    public void write(OutputFormat f, boolean output, StringBuilder result) {
        if (output || !isBlank()) {
            SchemaValidator.write(schema instanceof SimpleType ? (SimpleType) schema : null, value, f, result);
        }
    }

    public void validate(Segment s, int index, ErrorReporter r) {
        if (schema instanceof SimpleType) {
            Segment.validateSimple(s, r, (SimpleType) schema, value, index, index);
        }
    }
}
