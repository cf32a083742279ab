package ZenriRel;

// The metadata of one schema as the information_schema tables read it; a null name matches every catalog, schema, table or procedure.
interface SchemaMetadata {
  TableInfo[] getTables(String catalog, String schema, String table) throws Exception;

  FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

  ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

  ColumnMetadata[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
}
