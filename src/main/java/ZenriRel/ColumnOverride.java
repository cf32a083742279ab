package ZenriRel;

// A column spec that overrides the metadata a source reports for one column: its data type, size, scale and whether it can be filtered on.
public class ColumnOverride {
    public String columnName;
    public String dataType;
    public String size;
    public String scale;
    public boolean filterable;
}
