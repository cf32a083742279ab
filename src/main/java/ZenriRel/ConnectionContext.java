package ZenriRel;

public class ConnectionContext extends BindOptions {
    private final java.util.Map<String, SqlFunction> functions = new java.util.concurrent.ConcurrentHashMap<String, SqlFunction>();

    public ConnectionContext(String schemaName) {
        super(schemaName);
    }

    public BaseQueryProcessor getQueryProcessor() {
        return new BaseQueryProcessor(this);
    }

    public String getProviderName() {
        return ProductInfo.getProperty("Product");
    }

    public String getVersion() {
        return ProductInfo.getProperty("Version");
    }

    public SchemaInfo getSchema() {
        return new SchemaInfo(getSchemaName(), new java.util.ArrayList<Object>(), null, getProperties());
    }

    public Object evaluate(ConnectionProperty property) {
        Object settings = getObject("ProviderSettings");
        return settings instanceof PropertyStore2 ? ((PropertyStore2) settings).get(property) : null;
    }

    public java.util.List<String> listTables() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (TableInfo table : listTables(getCatalogName(), getSchemaName(), null, false).getTables()) {
            names.add(table.getName());
        }
        return names;
    }

    public DataRow[] fetchKeys(String catalog, String schema, String table) throws Exception {
        PrimaryKeyInfo[] keys = getMetadataConnection(false).listPrimaryKeys(catalog, schema, table);
        DataRow[] rows = new DataRow[keys == null ? 0 : keys.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new DataRow(new Object[] { keys[i].catalog, keys[i].schema, keys[i].table, keys[i].column, keys[i].keySeq, keys[i].keyName });
        }
        return rows;
    }

    public DataRow[] fetchRows(String catalog, String schema, String table) throws Exception {
        StringBuilder name = new StringBuilder();
        for (String part : new String[] { catalog, schema, table }) {
            if (!Strings.isNullOrEmpty(part)) {
                name.append(name.length() == 0 ? "" : ".").append('[').append(part).append(']');
            }
        }
        Result result = new ResultFactory(this).create("SELECT * FROM " + name, new ElementList());
        try {
            java.util.List<DataRow> rows = new java.util.ArrayList<DataRow>();
            while (result.next()) {
                Object[] values = new Object[result.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = result.getValue(i);
                }
                rows.add(new DataRow(values));
            }
            return rows.toArray(new DataRow[rows.size()]);
        } finally {
            result.close();
        }
    }

    public void applyVisitor(SqlFunction function) {
        functions.put(function.getName().toUpperCase(), function);
    }

    public RewrittenQuery rewriteQuery(AbstractSourceObject statement) {
        return null;
    }

    public ConfigMap createRecord() {
        return new ConfigMap();
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public int getIntProperty(String name, int defaultValue) {
        return getInt(name, defaultValue);
    }

    public boolean getBooleanOption(ConfigKey key, boolean defaultValue) {
        return getBoolean(key.name(), defaultValue);
    }

    public String getAttribute(String name) {
        return get(name);
    }

    public int getIntProperty(ConnectionProperty property, int defaultValue) {
        return getInt(property.name(), defaultValue);
    }

    public Object getService(ConfigKey key) {
        return getObject(key.name());
    }

    public MetadataClient getMetadataClient() {
        return (MetadataClient) getObject("MetadataClient");
    }

    public MetadataConnection2 getMetadataConnection(boolean duplicate) throws Exception {
        MetadataConnection2 metadata = (MetadataConnection2) getObject("MetadataConnection");
        return duplicate && metadata != null ? metadata.duplicate() : metadata;
    }

    public ColumnDef[] fetchColumns(String catalog, String schema, String table) throws Exception {
        return getMetadataConnection(false).listColumns(catalog, schema, table, null);
    }

    public TableList listTables(String catalog, String schema, String table, boolean duplicate) throws ApiException3 {
        try {
            MetadataConnection2 metadata = getMetadataConnection(duplicate);
            try {
                return new TableList(metadata.listTables(catalog, schema, table, null));
            } finally {
                if (duplicate) {
                    metadata.closeConnection();
                }
            }
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException3("listTables", "Could not list the tables: " + e.getMessage(), e);
        }
    }

    public FunctionInfo[] getFunctions(String catalog, String schema, String name, MetadataListOptions options) throws Exception {
        if (!options.includeFunctions) {
            return new FunctionInfo[0];
        }
        java.util.List<FunctionInfo> functions = new java.util.ArrayList<FunctionInfo>();
        MetadataConnection2 metadata = getMetadataConnection(false);
        if (options.expandCatalogSchemas && catalog == null) {
            for (CatalogInfo info : metadata.listCatalogs()) {
                addFunctions(metadata, info.name, schema, name, options, functions);
            }
        } else {
            addFunctions(metadata, catalog, schema, name, options, functions);
        }
        if (options.sortResults) {
            functions.sort(java.util.Comparator.comparing(FunctionInfo::getCatalog, java.util.Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
                    .thenComparing(FunctionInfo::getSchema, java.util.Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
                    .thenComparing(FunctionInfo::getName, java.util.Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        }
        return functions.toArray(new FunctionInfo[functions.size()]);
    }

    private void addFunctions(MetadataConnection2 metadata, String catalog, String schema, String name, MetadataListOptions options, java.util.List<FunctionInfo> functions) throws Exception {
        if (options.expandCatalogSchemas && schema == null) {
            for (SchemaInfo info : metadata.listSchemas(catalog)) {
                addFunctions(metadata, catalog, info.getName(), name, options, functions);
            }
            return;
        }
        FunctionInfo[] found = metadata.listFunctions(catalog, schema, name);
        if (found != null) {
            java.util.Collections.addAll(functions, found);
        }
    }

    public boolean supports(String capability) {
        for (String name : getString(ConfigKey.CustomizedCapabilities, "").split(",")) {
            if (name.trim().equalsIgnoreCase(capability)) {
                return true;
            }
        }
        return false;
    }

    public void log(int level, String category, String message, Object... args) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.log(level, category, message, args);
        }
    }

    public OperatorMeta getOperatorMeta(SelectStatement statement) {
        return new OperatorMeta(getFunctionMap(statement));
    }

    public LabelCache getFieldLabels() {
        return getBoolean("UseDisplayNames", false) ? new LabelCache(this) : null;
    }

    public FunctionCatalog getFunctionMap(SelectStatement statement) {
        return new FunctionCatalog() {
            @Override
            public SqlFunction findFunction(String name, int argCount, QueryContext3 context) throws Exception {
                SqlFunction function = name == null ? null : functions.get(name.toUpperCase());
                return function != null ? function : super.findFunction(name, argCount, context);
            }
        };
    }

    public DescribeResult describeEntity(SelectStatement statement) throws ApiException3 {
        return ConfigParser.describe(this, statement.getTableName());
    }
}
