package ZenriRel;

import java.util.HashMap;
import java.util.Map;

// Renames the Salesforce field names of each row to the column names the query used (display names or names without the custom suffix).
class ColumnNameMapper implements ExecuteOptions
{
    private final ExecuteOptions delegate;
    private final ProviderApi connection;
    private final AbstractLoadStatement statement;
    private final String objectName;
    private final boolean nested;
    private HashMap<String, String> names;

    public ColumnNameMapper(ExecuteOptions delegate, ProviderApi connection, AbstractLoadStatement statement, String objectName, boolean nested)
    {
        this.delegate = delegate;
        this.connection = connection;
        this.statement = statement;
        this.objectName = objectName;
        this.nested = nested;
    }

    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        for (Map.Entry<String, String> name : namesOf().entrySet())
        {
            String value = row.get(name.getKey());
            if (value != null && row.get(name.getValue()) == null)
            {
                row.remove(name.getKey());
                row.set(name.getValue(), value);
            }
        }
        delegate.process(row);
    }

    private HashMap<String, String> namesOf() throws ApiException3
    {
        if (names == null)
        {
            names = new HashMap<String, String>();
            String table = Strings.isNullOrEmpty(objectName) ? statement.getTableName() : objectName;
            String prefix = nested && statement.getTable() != null && !Strings.isNullOrEmpty(statement.getTable().getSchema())
                    ? statement.getTable().getSchema() + "." : "";
            for (ColumnDef column : ConfigParser.describeTable(connection, null, null, table).getColumns())
            {
                String internal = LabelUtil.getInternalFieldName(column);
                if (!Strings.isNullOrEmpty(internal) && !internal.equals(column.getTypeName()))
                    names.put(prefix + internal, prefix + column.getTypeName());
            }
        }
        return names;
    }
}
