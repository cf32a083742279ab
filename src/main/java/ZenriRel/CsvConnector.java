package ZenriRel;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvConnector extends ConnectorBase {
	private CsvConnection delegate;
	private StorageAccess planner;
	
	public static boolean acceptsUrl(final String s) {
		return !StringUtils.L(s) && StringUtils.p(s, "CSVRealDbDataAccess");
	}
	
	public CsvConnector(final ConnectionHolder connectionHolder, final Hashtable table) {
		super(connectionHolder);
		final CsvConnection delegate = new CsvConnection(null);
		delegate.setProperties(new MapSettings(table, null));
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
		return this.delegate.d();
	}
	
	public boolean e() throws Exception {
		return this.delegate.e();
	}
	
	public SchemaInfo[] f() throws Exception {
		return this.delegate.f();
	}
	
	public RowDescriptor[] a(final String s) throws Exception {
		return this.delegate.a(s);
	}
	
	public TableInfo[] a(final String s, final String s2, final String s3, final String[] array) throws Exception {
		return this.delegate.a(s, s2, s3, array);
	}
	
	public FieldMetadata[] a(final String s, final String s2, final String s3, final String s4) throws Exception {
		return this.delegate.a(s, s2, s3, (String)null);
	}
	
	public IndexInfo[] a(final String s, final String s2, final String s3, final int n) throws Exception {
		return this.delegate.a(s, s2, s3, n);
	}
	
	public ProcedureInfo[] a(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.a(s, s2, s3);
	}
	
	public KeyInfo[] b(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.b(s, s2, s3);
	}
	
	public ColumnInfo[] c(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.c(s, s2, s3);
	}
	
	public ColumnMetadata[] d(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.d(s, s2, s3);
	}
	
	public ColumnInfo[] e(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.e(s, s2, s3);
	}
	
	public ColumnMetadata[] f(final String s, final String s2, final String s3) throws Exception {
		return this.delegate.f(s, s2, s3);
	}
	
	public Statement2 a(final RequestInfo requestInfo) throws Exception {
		return this.delegate.a(requestInfo);
	}
	
	public BatchResult a(final Statement2 statement2) throws Exception {
		return this.delegate.a(statement2);
	}
	
	public Result a(final Statement2 statement2, final ElementList elementList, final int n) throws Exception {
		return this.delegate.a(statement2, elementList, n);
	}
	
	public void T_() throws Exception {
		this.delegate.T_();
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
	
	protected SchemaRewriter q() {
		return null;
	}
	
	public Object a(final Object o, final int n, final int n2) throws Exception {
		return null;
	}
	
	public void h() throws Exception {
		this.delegate.h();
	}
	
	public void i() throws Exception {
		this.delegate.i();
	}
	
	public void j() throws Exception {
		this.delegate.j();
	}
	
	public void a(final boolean b) throws Exception {
		this.delegate.a(b);
	}
	
	public void k() throws Exception {
		this.delegate.k();
	}
	
	public void l() throws Exception {
		this.delegate.l();
	}
	
	public void m() throws Exception {
		this.delegate.m();
	}
	
	public void c(final int n) throws Exception {
		this.delegate.c(n);
	}
	
	public void b(final Statement2 statement2) throws Exception {
		this.delegate.b(statement2);
	}
	
	public IntRunBuffer a(final Result result, final SqlIdentifier sqlIdentifier, final ExecutionOptions options) throws Exception {
		if (this.planner == null) {
			this.planner = new CsvStorageAccess(this);
		}
		return this.planner.a(result, sqlIdentifier, options);
	}
}
