/*
 * Adapts a CsvConnection to the DriverBase contract. The constructor builds the connection from a
 * property table, and the metadata, statement and transaction methods pass their arguments
 * unchanged to it. Some DriverBase hooks return null or a fixed name instead of delegating. The
 * storage-access step creates a CsvStorageAccess on its first call and reuses it on later calls.
 */
package ZenriRel;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvConnector extends DriverBase {
	/**
	 * Assigned only in the constructor, so every forwarded call goes to the same connection.
	 */
	private CsvConnection delegate;
	/**
	 * Null until the IntRunBuffer method first runs. It is built around this connector, not around
	 * the delegate.
	 */
	private StorageAccess planner;
	
	public static boolean acceptsUrl(final String s) {
		return !StringUtils.L(s) && StringUtils.p(s, "CSVRealDbDataAccess");
	}
	
	/**
	 * Every table entry is copied into a ConnectionContext named "CSV" with putAll, so later
	 * changes to the table do not reach that context's map.
	 */
	public CsvConnector(final ConnectionHolder connectionHolder, final Hashtable table) {
		super(connectionHolder);
		final CsvConnection delegate = new CsvConnection(null);
		final ConnectionContext settings = new ConnectionContext("CSV");
		settings.getProperties().putAll(table);
		delegate.setProperties(settings);
		// The file path is set apart from the properties; when the "csv_filePath" key is absent,
		// setFileName is never called.
		if (table.containsKey("csv_filePath")) {
			delegate.setFileName((String)table.get("csv_filePath"));
		}
		this.delegate = delegate;
	}
	
	public Hashtable n() {
		return null;
	}
	
	/**
	 * Returns a new ConfigOptions on every call, with the five keywords CREATE, DROP, ALTER,
	 * INSERT and BULKINSERT, so a caller's changes to one result do not affect the next.
	 */
	public ConfigOptions o() {
		final ConfigOptions configOptions = new ConfigOptions();
		configOptions.keys = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
		return configOptions;
	}
	
	/**
	 * Returns the delegate's own duplicate rather than a new CsvConnector, so the copy has neither
	 * this wrapper nor its planner.
	 */
	public MetadataConnection2 duplicate() throws Exception {
		return this.delegate.duplicate();
	}
	
	public boolean isOpen() throws Exception {
		return this.delegate.isOpen();
	}
	
	public CatalogInfo[] listCatalogs() throws Exception {
		return this.delegate.listCatalogs();
	}
	
	public SchemaInfo[] listSchemas(final String catalog) throws Exception {
		return this.delegate.listSchemas(catalog);
	}
	
	public TableInfo[] listTables(final String catalog, final String schema, final String table, final String[] types) throws Exception {
		return this.delegate.listTables(catalog, schema, table, types);
	}
	
	public FieldMetadata[] listColumns(final String catalog, final String schema, final String table, final String column) throws Exception {
		return this.delegate.listColumns(catalog, schema, table, column);
	}
	
	public ProcedureInfo[] listProcedures(final String catalog, final String schema, final String procedure, final int kind) throws Exception {
		return this.delegate.listProcedures(catalog, schema, procedure, kind);
	}
	
	public FunctionInfo[] listFunctions(final String catalog, final String schema, final String function) throws Exception {
		return this.delegate.listFunctions(catalog, schema, function);
	}
	
	public PrimaryKeyInfo[] listPrimaryKeys(final String catalog, final String schema, final String table) throws Exception {
		return this.delegate.listPrimaryKeys(catalog, schema, table);
	}
	
	public ForeignKeyInfo[] listForeignKeys(final String catalog, final String schema, final String table) throws Exception {
		return this.delegate.listForeignKeys(catalog, schema, table);
	}
	
	public IndexInfo[] listIndexes(final String catalog, final String schema, final String table) throws Exception {
		return this.delegate.listIndexes(catalog, schema, table);
	}
	
	public ForeignKeyInfo[] listExportedKeys(final String catalog, final String schema, final String table) throws Exception {
		return this.delegate.listExportedKeys(catalog, schema, table);
	}
	
	public IndexInfo[] listImportedKeys(final String catalog, final String schema, final String table) throws Exception {
		return this.delegate.listImportedKeys(catalog, schema, table);
	}
	
	public Statement2 prepareStatement(final RequestInfo requestInfo) throws Exception {
		return this.delegate.prepareStatement(requestInfo);
	}
	
	public ExecutionResult executeStatement(final Statement2 statement2) throws Exception {
		return this.delegate.executeStatement(statement2);
	}
	
	public Result executeQuery(final Statement2 statement2, final ElementList params, final int count) throws Exception {
		return this.delegate.executeQuery(statement2, params, count);
	}
	
	public void closeConnection() throws Exception {
		this.delegate.closeConnection();
	}
	
	/**
	 * Matches the "CSV" name that the constructor gives the ConnectionContext.
	 */
	public String p() {
		return "CSV";
	}
	
	/**
	 * This hook and the three that follow return null without touching the delegate.
	 */
	protected String a(final HashMap<String, String> hashMap) throws Exception {
		return null;
	}
	
	protected DriverInfo a(final String s, final String s2, final HashMap<String, String> hashMap) throws Exception {
		return null;
	}
	
	protected AbstractRewriter q() {
		return null;
	}
	
	public Object a(final Object o, final int n, final int n2) throws Exception {
		return null;
	}
	
	public void commit() throws Exception {
		this.delegate.commit();
	}
	
	public void rollback() throws Exception {
		this.delegate.rollback();
	}
	
	public void beginTransaction() throws Exception {
		this.delegate.beginTransaction();
	}
	
	public void setAutoCommit(final boolean autoCommit) throws Exception {
		this.delegate.setAutoCommit(autoCommit);
	}
	
	public void clearWarnings() throws Exception {
		this.delegate.clearWarnings();
	}
	
	public void reset() throws Exception {
		this.delegate.reset();
	}
	
	public void ping() throws Exception {
		this.delegate.ping();
	}
	
	public void setQueryTimeout(final int timeout) throws Exception {
		this.delegate.setQueryTimeout(timeout);
	}
	
	public void closeStatement(final Statement2 statement2) throws Exception {
		this.delegate.closeStatement(statement2);
	}
	
	/**
	 * The planner is built on the first call and reused afterwards. The result, identifier and
	 * options go straight to its a method.
	 */
	public IntRunBuffer a(final Result result, final SqlIdentifier sqlIdentifier, final ExecutionOptions options) throws Exception {
		if (this.planner == null) {
			this.planner = new CsvStorageAccess(this);
		}
		return this.planner.a(result, sqlIdentifier, options);
	}
}
