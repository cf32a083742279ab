/*
 * Holds a selected column's name, alias and definition, with mutable table and schema names.
 */
package ZenriRel;

public class ColumnRef {
    public final String name;
    public final String alias;
    public final ColumnDef column;
    public String tableName;
    public String schemaName;

    public ColumnRef(String name, String alias, ColumnDef column) {
        this.name = name;
        this.alias = alias;
        this.column = column;
    }

    /**
     * Requires a non-null name.
     */
    public boolean isCount() {
        return this.name.equals("$count$");
    }
}
