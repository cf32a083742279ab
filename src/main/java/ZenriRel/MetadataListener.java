package ZenriRel;

// Told the columns of a table once a column set has them.
public interface MetadataListener
{
    void onColumns(String catalogName, String schemaName, String tableName, ColumnDef[] columns);
}
