package ZenriRel;

// A column definition of a CREATE TABLE statement, as sent to the Metadata API for a custom field.
public class FieldSpec {

    public String name;
    public String typeName;
    public String length;
    public String scale;
    public String defaultValue;
    public boolean nullable = true;
    public boolean externalId;
}
