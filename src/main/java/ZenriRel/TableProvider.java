package ZenriRel;

// Supplies tables beyond those the data source lists (e.g. phantom tables); null means the table is not one of its own.
public interface TableProvider {

    TableMetadata getTableMetadata(String catalog, String schema, String table) throws Exception;

    ColumnDef[] getColumns(String catalog, String schema, String table) throws Exception;

    void initialize(ConnectionHolder connectionConfig);
}
