package ZenriRel;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvConnector extends DriverBase {
	private CsvConnection delegate;
	private StorageAccess planner;
	
	public static boolean acceptsUrl(final String s) {
		return !StringUtils.L(s) && StringUtils.p(s, "CSVRealDbDataAccess");
	}
	
	public CsvConnector(final ConnectionHolder connectionHolder, final Hashtable table) {
		super(connectionHolder);
		final CsvConnection delegate = new CsvConnection(null);
		final ConnectionContext settings = new ConnectionContext("CSV");
		settings.getProperties().putAll(table);
		delegate.setProperties(settings);
		if (table.containsKey("csv_filePath")) {
			delegate.setFileName((String)table.get("csv_filePath"));
		}
		this.delegate = delegate;
	}
	
	public Hashtable n() {
		return null;
	}
	
	public ConfigOptions o() {
		final ConfigOptions configOptions = new ConfigOptions();
		configOptions.keys = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
		return configOptions;
	}
	
	public MetadataConnection2 d() throws Exception {
		return this.delegate.duplicate();
	}
	
	public boolean e() throws Exception {
		return this.delegate.isOpen();
	}
	
	public CatalogInfo[] f() throws Exception {
		return this.delegate.listCatalogs();
	}
	
	public SchemaInfo[] a(final String s) throws Exception {
		return this.delegate.listSchemas(s);
	}
	
	public TableInfo[] a(final String s, final String s2, final String s3, final String[] array) throws Exception {
		return this.delegate.listTables(s, s2, s3, array);
	}
	
	public FieldMetadata[] a(final String s, final String s2, final String s3, final String s4) throws Exception {
		return this.delegate.listColumns(s, s2, s3, s4);
	}
	
	public ProcedureInfo[] a(final String s, final String s2, final String s3, final int n) throws Exception {
		return this.delegate.listProcedures(s, s2, s3, n);
	}
	
	public FunctionInfo[] a(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listFunctions(s, s2, s3);
	}
	
	public PrimaryKeyInfo[] b(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listPrimaryKeys(s, s2, s3);
	}
	
	public ForeignKeyInfo[] c(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listForeignKeys(s, s2, s3);
	}
	
	public IndexInfo[] d(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listIndexes(s, s2, s3);
	}
	
	public ForeignKeyInfo[] e(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listExportedKeys(s, s2, s3);
	}
	
	public IndexInfo[] f(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.listImportedKeys(s, s2, s3);
	}
	
	public Statement2 a(final RequestInfo requestInfo) throws Exception {
		return this.delegate.prepareStatement(requestInfo);
	}
	
	public ExecutionResult a(final Statement2 statement2) throws Exception {
		return this.delegate.executeStatement(statement2);
	}
	
	public Result a(final Statement2 statement2, final ElementList elementList, final int n) throws Exception {
		return this.delegate.executeQuery(statement2, elementList, n);
	}
	
	public void T_() throws Exception {
		this.delegate.closeConnection();
	}
	
	public String p() {
		return "CSV";
	}
	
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
	
	public void h() throws Exception {
		this.delegate.commit();
	}
	
	public void i() throws Exception {
		this.delegate.rollback();
	}
	
	public void j() throws Exception {
		this.delegate.beginTransaction();
	}
	
	public void a(final boolean b) throws Exception {
		this.delegate.setAutoCommit(b);
	}
	
	public void k() throws Exception {
		this.delegate.clearWarnings();
	}
	
	public void l() throws Exception {
		this.delegate.reset();
	}
	
	public void m() throws Exception {
		this.delegate.ping();
	}
	
	public void c(final int n) throws Exception {
		this.delegate.setQueryTimeout(n);
	}
	
	public void b(final Statement2 statement2) throws Exception {
		this.delegate.closeStatement(statement2);
	}
	
	public IntRunBuffer a(final Result result, final SqlIdentifier sqlIdentifier, final ExecutionOptions options) throws Exception {
		if (this.planner == null) {
			this.planner = new CsvStorageAccess(this);
		}
		return this.planner.a(result, sqlIdentifier, options);
	}
}
