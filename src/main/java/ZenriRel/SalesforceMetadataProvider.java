package ZenriRel;

public interface SalesforceMetadataProvider {
    ColumnDef[] listTables(String catalog, String schema, String tableName) throws Exception;
    
    MetadataRow[] listColumns(String catalog, String schema, String tableName) throws Exception;
    
    MetadataRow[] listKeys(String catalog, String schema, String table) throws Exception;
    
    ColumnMetadata[] listForeignKeys(String catalog, String schema, String table) throws Exception;
    
    String getCatalogName();
    
    String getSchemaName();
}
