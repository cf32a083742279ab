package ZenriRel;

// The columns of one table, made on demand from their source (see ensureColumns).
public abstract class ColumnSetBase
{
    protected final ColumnSource source;
    protected ColumnDef[] columns;
    protected String catalogName;
    protected String schemaName;
    protected String tableName;
    protected MetadataListener listener;

    protected ColumnSetBase(ColumnSource source, ColumnDef[] columns)
    {
        this.source = source;
        this.columns = columns;
    }

    public abstract void ensureColumns();

    public void setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
    }

    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public void setListener(MetadataListener listener)
    {
        this.listener = listener;
    }
}
