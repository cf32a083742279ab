package ZenriRel;

// One column of a table's primary key, as JDBC getPrimaryKeys reports it.
public class PrimaryKeyInfo {
    public final String catalog;
    public final String schema;
    public final String table;
    public final String column;
    public final int keySeq;
    public final String keyName;

    public PrimaryKeyInfo(String catalog, String schema, String table, String column, int keySeq, String keyName) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.keySeq = keySeq;
        this.keyName = keyName;
    }
}
