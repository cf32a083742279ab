/*
 * Adds tracing around each metadata lookup that AbstractDatabaseMetaData provides. Each override
 * opens a TraceHandle named by one of the static operation names, calls start(), records some of
 * its filter arguments as attributes, then returns the base class result unchanged. The handle
 * sits in a try-with-resources block, so it is closed whether the base call returns or throws.
 * Calls share no per-instance state; only the static names are common to all instances.
 */
package ZenriRel;

/**
 * Specialization of AbstractDatabaseMetaData that wraps each metadata call in a handle.
 */
public class MetadataDatabaseMetaData extends AbstractDatabaseMetaData
{
	// Metadata operation names
	private static String catalogsQuery = DriverConstants.PREFIX + ".metadata.catalogs";
	/**
	 * Each operation name is DriverConstants.PREFIX followed by a fixed suffix, and each name is
	 * used by exactly one override below.
	 */
	private static String schemasQuery = DriverConstants.PREFIX + ".metadata.schemas";
	private static String tablesQuery = DriverConstants.PREFIX + ".metadata.tables";
	private static String columnsQuery = DriverConstants.PREFIX + ".metadata.columns";
	private static String proceduresQuery = DriverConstants.PREFIX + ".metadata.procedures";
	private static String procedureParamsQuery = DriverConstants.PREFIX + ".metadata.procedureparams";
	private static String primaryKeysQuery = DriverConstants.PREFIX + ".metadata.primarykeys";
	private static String foreignKeysQuery = DriverConstants.PREFIX + ".metadata.foreignkeys";
	private static String functionsQuery = DriverConstants.PREFIX + ".metadata.functions";
	private static String functionParamsQuery = DriverConstants.PREFIX + ".metadata.functionparams";

	/**
	 * Both arguments go straight to the base class; this subclass adds no fields of its own.
	 */
	public MetadataDatabaseMetaData(MetaDataSource data, MetaDataSettings esc) {
		super(data, esc);
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// The handle is created and started before the base call, so the traced work includes the
		// whole lookup.
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.catalogsQuery)) {
			sid.start();
			return super.getCatalogs();
		}
	}

	@Override
	public SchemaInfo[] getSchemas(final String catalog) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.schemasQuery)) {
			sid.start();
			// Attribute keys share the "db.metadata." prefix and carry the caller's arguments as
			// given.
			sid.setAttribute("db.metadata.catalog", catalog);
			return super.getSchemas(catalog);
		}
	}

	@Override
	public TableInfo[] getTables(final String catalog, final String schema, final String table, final String[] types) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.tablesQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.table", table);
			// The types filter is passed to the base call but not recorded as an attribute.
			return super.getTables(catalog, schema, table, types);
		}
	}

	@Override
	public ColumnDef[] getColumns(final String catalog, final String schema, final String table, final String column) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.columnsQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.table", table);
			// Only catalog, schema and table are recorded; the column pattern goes to the base
			// call without an attribute.
			return super.getColumns(catalog, schema, table, column);
		}
	}

	@Override
	public RoutineInfo[] getProcedures(final String catalog, final String schema, final String procedure) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.proceduresQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			// The procedure pattern is not recorded here, unlike getProcedureParameters, which
			// adds it as "db.metadata.procedure".
			return super.getProcedures(catalog, schema, procedure);
		}
	}

	@Override
	public RoutineParameterInfo[] getProcedureParameters(final String catalog, final String schema, final String procedure) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.procedureParamsQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.procedure", procedure);
			return super.getProcedureParameters(catalog, schema, procedure);
		}
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(final String catalog, final String schema, final String table) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.primaryKeysQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.table", table);
			return super.getPrimaryKeys(catalog, schema, table);
		}
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(final String catalog, final String schema, final String table, final int direction) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.foreignKeysQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.table", table);
			// The direction argument is passed through to the base call but is not recorded.
			return super.getForeignKeys(catalog, schema, table, direction);
		}
	}

	@Override
	public RoutineInfo[] getFunctions(final String catalog, final String schema, final String function) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.functionsQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.function", function);
			// Function lookups record the name under "db.metadata.function" rather than reusing
			// the procedure key.
			return super.getFunctions(catalog, schema, function);
		}
	}

	@Override
	public RoutineParameterInfo[] getFunctionParameters(final String catalog, final String schema, final String function) throws Exception {
		try (TraceHandle sid = Tracer.INSTANCE.createHandle(MetadataDatabaseMetaData.functionParamsQuery)) {
			sid.start();
			sid.setAttribute("db.metadata.catalog", catalog);
			sid.setAttribute("db.metadata.schema", schema);
			sid.setAttribute("db.metadata.function", function);
			// As in every override, the base result is returned as is; the handle only records, it
			// does not change the data.
			return super.getFunctionParameters(catalog, schema, function);
		}
	}
}
