package ZenriRel;

import java.util.HashMap;

// The described columns of the tables of a statement, kept so each table is described once; gives the SQL type of a column.
public class RowCache
{
    private final ConnectionContext connection;
    private final SelectStatement statement;
    private final boolean required;
    private final HashMap<String, DescribeResult> tables = new HashMap<String, DescribeResult>();

    public RowCache(ConnectionContext connection, SelectStatement statement, DescribeResult mainTable, boolean required)
    {
        this.connection = connection;
        this.statement = statement;
        this.required = required;
        if (mainTable != null && statement.getTableName() != null)
            tables.put(statement.getTableName().toLowerCase(), mainTable);
    }

    public ColumnDef getColumn(FieldExpression column) throws ApiException3
    {
        SqlIdentifier table = SoqlUtils.resolveQualifier(column, statement.getTables());
        String tableName = table == null ? statement.getTableName() : table.getValue();
        if (tableName == null)
            return null;
        DescribeResult describe = tables.get(tableName.toLowerCase());
        if (describe == null)
        {
            describe = ConfigParser.describe(connection, tableName);
            tables.put(tableName.toLowerCase(), describe);
        }
        ColumnDef found = describe.getColumn(column.getColumnName());
        if (found == null && required)
            throw new ApiException3("describe", "Invalid column name '" + column.getColumnName() + "' for table '" + tableName + "'");
        return found;
    }

    public int typeOf(FieldExpression column) throws ApiException3
    {
        ColumnDef found = getColumn(column);
        return found == null ? -99 : found.getLength();
    }
}
