package ZenriRel;

// A layer of the connection chain: hands every call on to the next MetadataConnection2 and answers for the connection it serves.
public abstract class ConnectionLayer implements MetadataConnection, MetadataConnection2 {
	protected final ConnectionHolder connection;
	protected final MetadataConnection2 next;

	protected ConnectionLayer(ConnectionHolder connection, MetadataConnection2 next) {
		this.connection = connection;
		this.next = next;
	}

	public ConnectionHolder getDatabase() {
		return connection;
	}

	public Logger getLogger() {
		return connection instanceof BindOptions ? ((BindOptions) connection).getLogger() : null;
	}

	public String getProperty(String name) {
		return connection.getProperty(name);
	}

	public boolean isOpen() throws Exception {
		return next.isOpen();
	}

	public CatalogInfo[] listCatalogs() throws Exception {
		return next.listCatalogs();
	}

	public SchemaInfo[] listSchemas(String catalog) throws Exception {
		return next.listSchemas(catalog);
	}

	public TableInfo[] listTables(String catalog, String schema, String table, String[] types) throws Exception {
		return next.listTables(catalog, schema, table, types);
	}

	public ColumnDef[] listColumns(String catalog, String schema, String table, String column) throws Exception {
		return next.listColumns(catalog, schema, table, column);
	}

	public FunctionInfo[] listFunctions(String catalog, String schema, String function) throws Exception {
		return next.listFunctions(catalog, schema, function);
	}

	public ProcedureInfo[] listProcedures(String catalog, String schema, String procedure, int kind) throws Exception {
		return next.listProcedures(catalog, schema, procedure, kind);
	}

	public PrimaryKeyInfo[] listPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return next.listPrimaryKeys(catalog, schema, table);
	}

	public ForeignKeyInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception {
		return next.listForeignKeys(catalog, schema, table);
	}

	public IndexInfo[] listIndexes(String catalog, String schema, String table) throws Exception {
		return next.listIndexes(catalog, schema, table);
	}

	public ForeignKeyInfo[] listExportedKeys(String catalog, String schema, String table) throws Exception {
		return next.listExportedKeys(catalog, schema, table);
	}

	public IndexInfo[] listImportedKeys(String catalog, String schema, String table) throws Exception {
		return next.listImportedKeys(catalog, schema, table);
	}

	public Statement2 prepareStatement(RequestInfo request) throws Exception {
		return next.prepareStatement(request);
	}

	public ExecutionResult executeStatement(Statement2 statement) throws Exception {
		return next.executeStatement(statement);
	}

	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		return next.executeQuery(statement, elements, maxRows);
	}

	public void closeConnection() throws Exception {
		next.closeConnection();
	}

	public void commit() throws Exception {
		next.commit();
	}

	public void rollback() throws Exception {
		next.rollback();
	}

	public void beginTransaction() throws Exception {
		next.beginTransaction();
	}

	public void setAutoCommit(boolean autoCommit) throws Exception {
		next.setAutoCommit(autoCommit);
	}

	public void clearWarnings() throws Exception {
		next.clearWarnings();
	}

	public void reset() throws Exception {
		next.reset();
	}

	public void ping() throws Exception {
		next.ping();
	}

	public void setQueryTimeout(int timeout) throws Exception {
		next.setQueryTimeout(timeout);
	}

	public void closeStatement(Statement2 statement) throws Exception {
		next.closeStatement(statement);
	}
}
