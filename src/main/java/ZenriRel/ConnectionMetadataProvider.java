package ZenriRel;

import java.util.ArrayList;

// The described objects of a connection as the SOQL parser reads them: the columns of an object with their relationship attributes.
class ConnectionMetadataProvider implements SalesforceMetadataProvider
{
    private final ConnectionContext connection;

    public ConnectionMetadataProvider(ConnectionContext connection)
    {
        this.connection = connection;
    }

    @Override
    public ColumnDef[] listTables(String catalog, String schema, String tableName) throws Exception
    {
        return listColumns(catalog, schema, tableName);
    }

    @Override
    public ColumnDef[] listColumns(String catalog, String schema, String tableName) throws Exception
    {
        ColumnDef[] columns = connection.fetchColumns(catalog, schema, tableName);
        return columns == null ? new ColumnDef[0] : columns;
    }

    @Override
    public ColumnDef[] listKeys(String catalog, String schema, String table) throws Exception
    {
        ArrayList<ColumnDef> keys = new ArrayList<ColumnDef>();
        for (ColumnDef column : listColumns(catalog, schema, table))
        {
            if (Strings.equalsIgnoreCase(Strings.coalesce(LabelUtil.getInternalFieldName(column), column.getTypeName()), "Id"))
                keys.add(column);
        }
        return keys.toArray(new ColumnDef[0]);
    }

    @Override
    public ColumnMetadata[] listForeignKeys(String catalog, String schema, String table) throws Exception
    {
        ArrayList<ColumnMetadata> references = new ArrayList<ColumnMetadata>();
        for (ColumnDef column : listColumns(catalog, schema, table))
        {
            String target = column.resolve("referenceto");
            if (Strings.isNullOrEmpty(target))
                continue;
            references.add(new ColumnMetadata(references.size() + 1, column.getTypeName(), catalog, schema, table, target,
                    column.getLength(), column.getMaxLength(), column.getScale(), 10, 0, column.isNillable() ? 1 : 0,
                    !column.isNillable(), column.resolve("sf_type"), column.resolve("relationshipname"), null));
        }
        return references.toArray(new ColumnMetadata[0]);
    }

    @Override
    public String getCatalogName()
    {
        return connection.getCatalog();
    }

    @Override
    public String getSchemaName()
    {
        return connection.getSchemaName();
    }
}
