package ZenriRel;

// JDBC metadata calls over a metadata source: "%" asks for every name, escaped wildcards become plain characters.
public abstract class AbstractDatabaseMetaData {
    private final MetaDataSource data;
    private final MetaDataSettings settings;

    protected AbstractDatabaseMetaData(MetaDataSource data, MetaDataSettings settings) {
        this.data = data;
        this.settings = settings == null ? new MetaDataSettings(null) : settings;
    }

    protected String toName(String pattern) {
        if (pattern == null || pattern.isEmpty() || pattern.equals("%")) {
            return null;
        }
        String escape = settings.getSearchStringEscape();
        StringBuilder name = new StringBuilder(pattern.length());
        int i = 0;
        while (i < pattern.length()) {
            if (pattern.startsWith(escape, i)) {
                int next = i + escape.length();
                if (next < pattern.length() && (pattern.charAt(next) == '%' || pattern.charAt(next) == '_')) {
                    name.append(pattern.charAt(next));
                    i = next + 1;
                    continue;
                }
                if (pattern.startsWith(escape, next)) {
                    name.append(escape);
                    i = next + escape.length();
                    continue;
                }
            }
            name.append(pattern.charAt(i));
            i++;
        }
        return name.toString();
    }

    public CatalogInfo[] getCatalogs() throws Exception {
        return data.getCatalogs();
    }

    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        return data.getSchemas(toName(catalog));
    }

    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return data.getTables(toName(catalog), toName(schema), toName(table), types);
    }

    public ColumnDef[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return data.getColumns(toName(catalog), toName(schema), toName(table), toName(column));
    }

    public RoutineInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return data.getProcedures(toName(catalog), toName(schema), toName(procedure));
    }

    public RoutineParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        return data.getProcedureParameters(toName(catalog), toName(schema), toName(procedure));
    }

    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return data.getPrimaryKeys(toName(catalog), toName(schema), toName(table));
    }

    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        return data.getForeignKeys(toName(catalog), toName(schema), toName(table), direction);
    }

    public RoutineInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
        return data.getFunctions(toName(catalog), toName(schema), toName(function));
    }

    public RoutineParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception {
        return data.getFunctionParameters(toName(catalog), toName(schema), toName(function));
    }
}
