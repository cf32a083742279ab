package ZenriRel;

// One column of a table index, as JDBC getIndexInfo reports it.
public class IndexInfo {
    private final String name;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String column;
    public final boolean unique;
    public final int position;

    public IndexInfo(String catalog, String schema, String table, String name, String column, boolean unique, int position) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.column = column;
        this.unique = unique;
        this.position = position;
    }

    public String getName() {
        return name;
    }
}
