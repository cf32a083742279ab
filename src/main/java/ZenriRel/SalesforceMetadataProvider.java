/*
 * Declares lookups of table, column, key and foreign-key metadata by catalog, schema and table
 * name, plus the catalog and schema names a provider reports.
 */
package ZenriRel;

public interface SalesforceMetadataProvider {
    ColumnDef[] listTables(String catalog, String schema, String tableName) throws Exception;
    
    ColumnDef[] listColumns(String catalog, String schema, String tableName) throws Exception;
    
    ColumnDef[] listKeys(String catalog, String schema, String table) throws Exception;
    
    ColumnMetadata[] listForeignKeys(String catalog, String schema, String table) throws Exception;
    
    String getCatalogName();
    
    String getSchemaName();
}
