package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

// The connection of the connection dialog: parses a jdbc:salesforce: URL or connection string into settings, opens the driver's metadata connection through SalesforceConfigRegistry and reads tables, columns, procedures and rows through it.
public class ConnectionHolder2 {
	private ConnectionContext options;
	private MetadataConnection2 connection;
	private Exception error;
	private boolean licenseMode;

	public void connect(String url) throws Exception {
		close();
		error = null;
		options = parse(url);
		open();
		connection.ping();
	}

	public void initialize(String config) {
		close();
		error = null;
		options = null;
		try {
			options = parse(config);
			if (licenseMode || !options.getBoolean("DriverConfigOnly", false)) {
				open();
			}
		} catch (Exception e) {
			error = e;
		}
	}

	public void setLicenseMode(boolean licenseMode) {
		this.licenseMode = licenseMode;
	}

	public BindOptions getOptions() {
		return options;
	}

	public Exception getError() {
		return error;
	}

	public List<String[]> getTables() throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (TableInfo table : openConnection().listTables(null, null, null, null)) {
			rows.add(new String[] { table.getCatalog(), table.getSchema(), table.getName(), table.getType(), table.getDescription() });
		}
		return rows;
	}

	public List<String[]> getSchemas() throws Exception {
		MetadataConnection2 conn = openConnection();
		List<String[]> rows = new ArrayList<String[]>();
		List<String> catalogs = new ArrayList<String>();
		for (CatalogInfo catalog : conn.listCatalogs()) {
			catalogs.add(catalog.name);
		}
		if (catalogs.isEmpty()) {
			catalogs.add(null);
		}
		for (String catalog : catalogs) {
			for (SchemaInfo schema : conn.listSchemas(catalog)) {
				rows.add(new String[] { catalog, schema.getName(), null });
			}
		}
		return rows;
	}

	public List<String[]> getColumns(String catalog, String schema, String table) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (ColumnDef column : openConnection().listColumns(catalog, schema, table, null)) {
			ColumnInfo info = new ColumnInfo(column);
			rows.add(new String[] { info.getName(), info.getType(), info.getLength(), info.getPrecision(), info.getScale(), info.getDescription() });
		}
		return rows;
	}

	public List<HashMap[]> getProcedures() throws Exception {
		List<HashMap[]> procedures = new ArrayList<HashMap[]>();
		for (ProcedureInfo procedure : openConnection().listProcedures(null, null, null, 0)) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (String name : new String[] { "CatalogName", "SchemaName", "ProcedureName", "ProcedureType", "Description" }) {
				String value = "Description".equals(name) ? procedure.getDescription() : procedure.getValue(name);
				if (value != null) {
					row.put(name, value);
				}
			}
			procedures.add(new HashMap[] { row });
		}
		return procedures;
	}

	public boolean supportsProcedures() {
		try {
			return openConnection().listProcedures(null, null, null, 0).length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public String[] getFeatures() {
		List<String> features = new ArrayList<String>();
		try {
			MetadataConnection2 conn = openConnection();
			if (conn.listCatalogs().length > 0) {
				features.add("Catalogs");
			}
			if (!getSchemas().isEmpty()) {
				features.add("Schemas");
			}
		} catch (Exception e) {
		}
		return features.toArray(new String[0]);
	}

	public Result executeQuery(BindOptions settings, String query) throws Exception {
		if (connection == null) {
			options = parse(settings.getConnectionString());
			open();
		}
		return new ResultFactory(options).create(query, new ElementList());
	}

	public boolean executeProcedure(String name, ElementList parameters) throws Exception {
		StringBuilder sql = new StringBuilder("EXECUTE ").append(name);
		for (int i = 0; i < parameters.size(); i++) {
			sql.append(i == 0 ? " " : ", ").append(parameters.get(i).getText()).append(" = ?");
		}
		openConnection();
		Result result = new ResultFactory(options).create(sql.toString(), parameters);
		try {
			return result.next();
		} finally {
			result.close();
		}
	}

	public void execute(String catalog, String name) throws Exception {
		executeProcedure(Strings.isNullOrEmpty(catalog) ? name : catalog + "." + name, new ElementList());
	}

	public void refresh() throws Exception {
		openConnection().reset();
	}

	public void cancel() {
		close();
	}

	public void close() {
		MetadataConnection2 open = connection;
		connection = null;
		if (options != null) {
			options.setOption("MetadataConnection", null);
		}
		if (open != null) {
			try {
				open.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	private MetadataConnection2 openConnection() throws Exception {
		if (connection == null) {
			if (options == null) {
				throw error != null ? error : new Exception("The connection is not initialized.");
			}
			open();
		}
		return connection;
	}

	private void open() throws Exception {
		options.setOption("OperationClasses", SalesforceConfigRegistry.operationClasses);
		options.setOption("ProviderSettings", SalesforceConfigRegistry.settings);
		connection = SalesforceConfigRegistry.createConnection(options, TypeDescriptor.PRIMARY);
		options.setOption("MetadataConnection", connection);
	}

	private static ConnectionContext parse(String url) throws Exception {
		String text = url == null ? "" : url.trim();
		if (text.regionMatches(true, 0, ProductInfo.urlPrefix, 0, ProductInfo.urlPrefix.length())) {
			text = text.substring(ProductInfo.urlPrefix.length());
		}
		ConnectionSettings settings = new ConnectionSettings("Salesforce");
		Hashtable values = ConnectionStringParser.parse(text);
		for (Object name : values.keySet()) {
			settings.setOption((String) name, values.get(name));
		}
		settings.setConnectionString(text);
		return settings;
	}
}
