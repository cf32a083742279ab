package ZenriRel;

abstract class BaseColumnLookup
{
    protected final ConnectionSettings connection;
    protected final Statement2 table;
    protected final DescribeResult columns;

    protected BaseColumnLookup(ConnectionSettings connection, Statement2 table, DescribeResult columns)
    {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
    }

    public ColumnDef resolveColumn(Expression2 col) throws Exception
    {
        if (columns == null)
            return null;
        int index = col.hasAlias() ? columns.indexOf(null, col.getAlias()) : columns.indexOf(col.getColumnName(), null);
        return index > -1 ? columns.getItem(index) : null;
    }
}
