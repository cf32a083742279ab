/*
 * Builds the driver's shared static configuration. A class initializer fills the settings store
 * and a table from operation name to handler class, and registers extra functions with
 * FunctionRegistry, once per class load. registerSettings writes feature flags, providers and
 * mappings into whatever store it is given. createConnection assembles a connection by wrapping
 * one layer around the next and reads the settings it needs from the holder.
 */
package ZenriRel;

import java.util.Hashtable;

public class SalesforceConfigRegistry
{
	/**
	 * Keys are upper-case dotted operation names. Several names may share a class:
	 * UPLOADATTACHMENT and UPLOADDOCUMENT both map to SalesforceUploadOperation.
	 */
	public static final Hashtable<String, Class>	operationClasses		= new Hashtable<String, Class>();
	public static final PropertyStore2				settings				= new PropertyStore2();
	public static final Hashtable<String, Class>	unusedClassMap			= null;

	/**
	 * Stored as ServerSideFunctions by registerSettings. Besides the date-part and conversion
	 * names, it includes the aggregates and DISTINCT.
	 */
	public static final String[]					serverSideFunctions		= new String[] { "CONVERTCURRENCY", "CONVERTTIMEZONE", "CALENDAR_MONTH",
			"CALENDAR_QUARTER", "CALENDAR_YEAR", "DAY_IN_MONTH", "DAY_IN_WEEK", "DAY_IN_YEAR", "DAY_ONLY", "FISCAL_MONTH", "FISCAL_QUARTER", "FISCAL_YEAR",
			"HOUR_IN_DAY", "WEEK_IN_MONTH", "WEEK_IN_YEAR", "SUM", "AVG", "MIN", "MAX", "COUNT", "COUNT_DISTINCT", "TOLABEL", "DISTINCT" };

	/**
	 * All thirteen names here also appear in serverSideFunctions.
	 */
	public static final String[]					calendarFunctions		= new String[] { "CALENDAR_MONTH", "CALENDAR_QUARTER", "CALENDAR_YEAR", "DAY_IN_MONTH",
			"DAY_IN_WEEK", "DAY_IN_YEAR", "DAY_ONLY", "FISCAL_MONTH", "FISCAL_QUARTER", "FISCAL_YEAR", "HOUR_IN_DAY", "WEEK_IN_MONTH", "WEEK_IN_YEAR" };

	/**
	 * Static initializers run in textual order, so serverSideFunctions is already set when
	 * registerSettings stores it. Moving this block above that field would store null.
	 */
	static
	{
		SalesforceConfigRegistry.settings.put(ConnectionProperty.ProviderOptionsExtensionClass, SoqlSchemaConnector.class);
		SalesforceConfigRegistry.registerSettings(SalesforceConfigRegistry.settings);

		// Each put binds an operation name to its handler class; putting the same key again would
		// replace the earlier class.
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.CREATETABLE", CreateCustomObjectStatement.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.ALTERTABLE", AlterTableStatement.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DROPTABLE", DropTableStatement.class);

		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.GETUSERINFO", UserInfoLoginProcessor.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.EXECUTEOPERATION", SalesforceExecuteOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.CREATESCHEMA", SchemaFileBuilder.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.LISTCOLUMNS", SalesforceColumnMetadata.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.TESTCONNECTION", TestConnectionOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.SELECT", SoqlQueryCommand.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.ADD", SalesforceInsertOperator.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.UPDATE", SalesforceUpdateRow.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.GETDELETED", GetDeletedQueryHandler.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DELETE", SalesforceDeleteRowOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.LISTTABLES", TableMetadataHandler.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.LISTVIEWS", SalesforceTableCatalog.class);

		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.UPLOADATTACHMENT", SalesforceUploadOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.UPLOADDOCUMENT", SalesforceUploadOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.UPLOADCONTENTDOCUMENT", ContentUploader.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DOWNLOADCLASSICOBJECT", DownloadFileOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DOWNLOADCONTENTDOCUMENT", ContentVersionDownload.class);

		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.GETFORMULAS", GetFormulasOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.GETBULKJOBS", GetBulkJobsOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.QUERYBATCH", QueryBatchOperation.class);

		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.RETRIEVE", MetadataRetrieveTask.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DEPLOY", DeployOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.DEPLOYDETAILS", DeployStatusOperation.class);

		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.LISTINDEXES", GetIndexInfoProcedure.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.PICKLISTVALUES", PicklistColumnHandler.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.SALESFORCEADOOPS.PICKLISTVALUEDEPENDENCY", PicklistDependencyLoader.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.FORMATTERS.DEF", DefaultValueFunction.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.COREOPS.INSTALLLICENSE", LicenseInstallOperation.class);
		SalesforceConfigRegistry.operationClasses.put("RSSBUS.COREOPS.CLEARMETADATACACHE", ClearMetadataCacheOperation.class);

		FunctionRegistry.register(new FunctionDefinition("CONVERTCURRENCY", 3, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("CONVERTTIMEZONE", 93, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("TOLABEL", 12, 1, 1, false));

		// Every date-part name in this group is registered with the same arguments and differs
		// only in name.
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_MONTH", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_QUARTER", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_YEAR", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_MONTH", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_WEEK", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_YEAR", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_MONTH", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_QUARTER", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_YEAR", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("HOUR_IN_DAY", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("WEEK_IN_MONTH", 4, 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("WEEK_IN_YEAR", 4, 1, 1, false));

		// The two INTERNAL_ names pass 0 and 0 where every other definition passes 1 and 1.
		FunctionRegistry.register(new FunctionDefinition("INTERNAL_JOBID", 12, 0, 0, false));
		FunctionRegistry.register(new FunctionDefinition("INTERNAL_BATCHID", 12, 0, 0, false));

		// register custom function
		FunctionCatalog.providers.add(new DefaultFunctionProvider());
	}

	/**
	 * Wraps layers from the inside out: ConnectionCore, QueryLayer, SqlExecutor, an optional
	 * PagingExecutor, then NormalizingQueryExecutor. The outermost layer is an adapter chosen by
	 * AbstractTask.isMfaRequired.
	 */
	public static MetadataConnection2 createConnection(ConnectionHolder conn, TypeDescriptor knob)
	{
		String logfile = conn.getProperty("Logfile");
		// Only a ConnectionSettings holder with a non-empty Logfile gets a file logger. Each line
		// is appended with the platform line separator, and the file is created on first write. An
		// IOException reaches the logging caller as an UncheckedIOException. Verbosity comes from
		// ProviderOptions on the same settings.
		if (conn instanceof ConnectionSettings && !Strings.isNullOrEmpty(logfile)) {
			((ConnectionSettings) conn).setLogger(new Logger((level, line) -> {
				try {
					java.nio.file.Files.writeString(java.nio.file.Path.of(logfile), line + System.lineSeparator(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
				} catch (java.io.IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
			}, new ProviderOptions((ConnectionSettings) conn).getVerbosity()));
		}
		MetadataConnection2 mc = new ConnectionCore(conn, null);
		MetadataConnection2 connection = new QueryLayer(conn, mc);

		MetadataConnection2 stub = new SqlExecutor(conn, connection);

		// Only SECONDARY connections get paging, with it enabled, auto-fetch on and a page size of
		// 100000.
		if(knob == TypeDescriptor.SECONDARY)
		{
			ExecutionOptions ao = ExecutionOptions.factory.create();
			ao.setEnabled(true);
			ao.setAutoFetch(true);
			ao.setPageSize(100000);
			stub = new PagingExecutor(conn, stub, ao);
		}

		// Normalization wraps whatever layer came before, so it sits outside paging when paging is
		// present.
		stub = new NormalizingQueryExecutor(conn, stub);

		// Callers receive the adapter: ModernConnectionAdapter with a RequestLogger, or otherwise
		// LegacyConnectionAdapter.
		if(AbstractTask.isMfaRequired(conn)) return new ModernConnectionAdapter(conn, stub, new RequestLogger());
		else
			return new LegacyConnectionAdapter(conn, stub);
	}

	/**
	 * Writes fixed values into the store passed in, so it can fill stores other than the shared
	 * settings.
	 */
	public static void registerSettings(PropertyStore2 settings)
	{
		settings.put(ConnectionProperty.SourceResolvesBatchSize, true);
		settings.put(ConnectionProperty.ExternalBulkInfoColumns, BulkFieldProvider.class);
		settings.put(ConnectionProperty.PseudoTableProvider, PhantomTableProvider.class);
		settings.put(ConnectionProperty.PseudoColumns, (Object) new String[] {
				"SOQL", "ExternalIdColumn", "SFRealtionshipType", "JobId", "RecordType", "ColumnDelimiter", "FilterScope", "UserRecordAccess.UserId" });

		// OAuth
		settings.put(ConnectionProperty.UseOAuth, (Object) "*");
		settings.put(ConnectionProperty.HasEmbeddedOAuthToken, true);
		settings.put(ConnectionProperty.EmbeddedCredentialProvider, DefaultPipeline.class);

		// The properties are given as one comma-separated string.
		settings.put(ConnectionProperty.XAuthProperties, (Object) "User,Password");

		settings.put(ConnectionProperty.CreateSchemaProcedures, (Object) new String[] { "CreateSchema.RSB" });

		// The two date patterns differ only in their zone suffix, Z against zzz.
		settings.put(ConnectionProperty.PreferredDateFormats, (Object) new String[] { "yyyy-MM-dd'T'HH:mm:ss.fffZ", "yyyy-MM-dd'T'HH:mm:ss.fffzzz" });
		settings.put(ConnectionProperty.SupportsDateLiterals, true);
		settings.put(ConnectionProperty.ReportTimeCheckColumn, true);
		settings.put(ConnectionProperty.EnforceStoredProcedureOutputSchema, true);

		// Each mapping pairs a system-table column name with a source key. IsCreateable maps to
		// "IsInsertable". IsCalculated is the only mapping that also passes a default of "false"
		// and a number.
		settings.put(ConnectionProperty.CustomizedSysTableColumns, new ColumnMapping[] {
				new ColumnMapping("DisplayName", "label"),
				new ColumnMapping("InternalName", "internal"),
				new ColumnMapping("SalesforceType", "sf_type"),
				new ColumnMapping("IsExternalId", "externalId"),
				new ColumnMapping("IsPolymorphic", "isPolymorphic"),
				new ColumnMapping("IsIdLookup", "idLookup"),
				new ColumnMapping("InlineHelpText", "inlineHelpText"),
				new ColumnMapping("IsUpdateable", "IsUpdateable"),
				new ColumnMapping("IsCreateable", "IsInsertable"),
				new ColumnMapping("DefaultedOnCreate", "defaultedOnCreate"),
				new ColumnMapping("IsCalculated", "calculated", "false", 16) });

		// Uses the same pairing as name=key strings, here for table-level entries.
		settings.put(ConnectionProperty.CustomizedSysTables, (Object) new String[] {
				"DisplayName=label", "DisplayNamePlural=labelPlural", "InternalName=internal", "SupportGetDeleted=SupportGetDeleted", "IsQueryable=queryable",
				"IsReport=isReport" });

		settings.put(ConnectionProperty.ReplicationSupportDeleted, true);
		settings.put(ConnectionProperty.ExpandAsteriskColumn, true);
		settings.put(ConnectionProperty.ServerSideFunctions, (Object) SalesforceConfigRegistry.serverSideFunctions);

		settings.put(ConnectionProperty.ADOOpsTableAliasAsPrefix, true);

		// The comma-separated option list is parsed once, when the settings are filled.
		settings.put(ConnectionProperty.NormalizationOptions, (Object) OptionParser.parse("RightJoin,RemoveDistinctIfColumnUnique"));
		settings.put(ConnectionProperty.SupportsAccessMultipleIdSelect, true);

		// A single BulkQueryRouter instance is stored, so anything reading PagingMode from this
		// store gets the same object; the same holds for the AuthClassifier below.
		settings.put(ConnectionProperty.PagingMode, new BulkQueryRouter());

		settings.put(ConnectionProperty.SQLCapabilityCriteria, (Object) SqlCapabilities.standard);
		settings.put(ConnectionProperty.QueryEvaluation, QueryEvaluator.class);
		settings.put(ConnectionProperty.KeyProperties, (Object) new String[] { "User" });

		settings.put(ConnectionProperty.UseNewHttpApi, Boolean.valueOf(true));
		settings.put(ConnectionProperty.ValidateInsertColumns, (Object) new String[] { "ReadOnly" });
		settings.put(ConnectionProperty.UseTimeZoneForTime, false);
		settings.put(ConnectionProperty.UseRSBTime, true);
		settings.put(ConnectionProperty.ResetSchemaCacheOnDDL, true);
		settings.put(ConnectionProperty.QueryFullMetadata, (Object) new String[] { "Tables", "Views" });

		settings.put(ConnectionProperty.AuthSchemeClassifier, new AuthClassifier());
	}
}
