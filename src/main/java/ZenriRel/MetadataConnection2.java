/*
 * Declares a connection that browses database metadata level by level (catalogs, schemas, tables,
 * columns, functions, procedures, keys and indexes) and that also prepares and runs statements and
 * controls transactions. Each list method takes a catalog and a schema to narrow the lookup,
 * followed by a name for the kind of object listed. A Statement2 from prepareStatement is what
 * executeStatement, executeQuery and closeStatement take, so a caller prepares first and closes
 * the statement when done. Every method may throw a checked exception.
 */
package ZenriRel;

public abstract interface MetadataConnection2 extends Executor
{
  public abstract MetadataConnection2 duplicate()
    throws Exception;
  
  public abstract boolean isOpen()
    throws Exception;
  
  public abstract CatalogInfo[] listCatalogs()
    throws Exception;
  
  public abstract SchemaInfo[] listSchemas(String catalog)
    throws Exception;
  
  public abstract TableInfo[] listTables(String catalog, String schema, String table, String[] types)
    throws Exception;
  
  public abstract ColumnDef[] listColumns(String catalog, String schema, String table, String column)
    throws Exception;
  
  public abstract FunctionInfo[] listFunctions(String catalog, String schema, String function)
    throws Exception;
  
  public abstract ProcedureInfo[] listProcedures(String catalog, String schema, String procedure, int kind)
    throws Exception;
  
  public abstract PrimaryKeyInfo[] listPrimaryKeys(String catalog, String schema, String table)
    throws Exception;
  
  public abstract ForeignKeyInfo[] listForeignKeys(String catalog, String schema, String table)
    throws Exception;
  
  public abstract IndexInfo[] listIndexes(String catalog, String schema, String table)
    throws Exception;
  
  public abstract ForeignKeyInfo[] listExportedKeys(String catalog, String schema, String table)
    throws Exception;
  
  public abstract IndexInfo[] listImportedKeys(String catalog, String schema, String table)
    throws Exception;
  
  public abstract Statement2 prepareStatement(RequestInfo request)
    throws Exception;
  
  public abstract ExecutionResult executeStatement(Statement2 statement)
    throws Exception;
  
  public abstract Result executeQuery(Statement2 statement, ElementList elements, int maxRows)
    throws Exception;
  
  public abstract void closeConnection()
    throws Exception;
  
  public abstract void commit()
    throws Exception;
  
  public abstract void rollback()
    throws Exception;
  
  /**
   * beginTransaction, commit, rollback and setAutoCommit act on this connection, not on one
   * statement.
   */
  public abstract void beginTransaction()
    throws Exception;
  
  public abstract void setAutoCommit(boolean autoCommit)
    throws Exception;
  
  public abstract void clearWarnings()
    throws Exception;
  
  public abstract void reset()
    throws Exception;
  
  public abstract void ping()
    throws Exception;
  
  public abstract void setQueryTimeout(int timeout)
    throws Exception;
  
  public abstract void closeStatement(Statement2 statement)
    throws Exception;
}
