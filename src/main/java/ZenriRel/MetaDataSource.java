package ZenriRel;

// Where database metadata comes from; a null name matches every catalog, schema, table, column or routine.
public interface MetaDataSource {
    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnDef[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    RoutineInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    RoutineParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception;

    RoutineInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

    RoutineParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception;
}
