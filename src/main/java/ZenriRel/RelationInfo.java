package ZenriRel;

// One table of a query's FROM list: the table name as written, its alias and the Salesforce object behind it.
public class RelationInfo
{
    private final String tableName;
    private final String alias;
    private final String objectName;

    public RelationInfo(String tableName, String alias, String objectName)
    {
        this.tableName = tableName;
        this.alias = alias;
        this.objectName = objectName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getName()
    {
        return tableName;
    }

    public String getFieldName()
    {
        return tableName;
    }

    public String getAlias()
    {
        return Strings.isNullOrEmpty(alias) ? tableName : alias;
    }

    public String getPrefix()
    {
        return getObjectName();
    }

    public String getObjectName()
    {
        return Strings.isNullOrEmpty(objectName) ? tableName : objectName;
    }

    public TableInfo getMetadata(ConnectionContext context) throws ApiException3
    {
        for (TableInfo table : context.listTables(context.getCatalog(), context.getSchemaName(), tableName, false).getTables())
        {
            if (Strings.equalsIgnoreCase(tableName, table.getName()))
            {
                return table;
            }
        }
        throw new ApiException3("describe", "The table '" + tableName + "' was not found.");
    }

    public boolean matches(RelationInfo other)
    {
        return other != null && Strings.equalsIgnoreCase(tableName, other.tableName) && Strings.equalsIgnoreCase(getAlias(), other.getAlias());
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof RelationInfo && matches((RelationInfo) other);
    }

    @Override
    public int hashCode()
    {
        return Strings.normalize(getAlias()).hashCode();
    }

    @Override
    public String toString()
    {
        return getAlias().equals(tableName) ? String.valueOf(tableName) : tableName + " " + getAlias();
    }
}
