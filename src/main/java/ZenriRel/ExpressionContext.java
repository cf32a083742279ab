/*
 * Supplies schema, catalog and procedure metadata, table lookup and fetching, and a read-only
 * flag.
 */
package ZenriRel;

public interface ExpressionContext {
  SchemaInfo getSchema();

  CatalogInfo getCatalog();

  ProcedureInfo getProcedures();

  String getBaseName();

  boolean isReadOnly();

  boolean hasTable(String tableName);

  String getTableName(String table);

  RsbItem fetchTable(String tableName, ExecutionContext cmd);
}
