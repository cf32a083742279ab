package ZenriRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

// The JDBC database metadata: catalogs, schemas, tables, columns, keys, indexes and procedures listed by the connection chain through MetadataDatabaseMetaData, as result sets.
public class SalesforceDatabaseMetaData implements DatabaseMetaData {
	private static final int IMPORTED = 0;
	private static final int EXPORTED = 1;

	private final SalesforceConnection connection;
	private final MetadataDatabaseMetaData metadata;

	SalesforceDatabaseMetaData(SalesforceConnection connection) {
		this.connection = connection;
		this.metadata = new MetadataDatabaseMetaData(new ChainSource(connection.chain), new MetaDataSettings(null));
	}

	private static ResultSet rows(String[] names, int[] types, java.util.List<Object[]> rows) {
		FieldMetadata[] columns = new FieldMetadata[names.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = new ColumnDef(names[i], types[i], 255);
		}
		ListResultSet result = new ListResultSet(columns, null);
		for (Object[] row : rows) {
			result.addRow(row);
		}
		return new SalesforceResultSet(null, result);
	}

	public ResultSet getCatalogs() throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (CatalogInfo catalog : metadata.getCatalogs()) {
				rows.add(new Object[] { catalog.name });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_CAT" }, new int[] { Types.VARCHAR }, rows);
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (SchemaInfo schema : metadata.getSchemas(catalog)) {
				String name = metadata.toName(schemaPattern);
				if (name == null || name.equalsIgnoreCase(schema.getName())) {
					rows.add(new Object[] { schema.getName(), connection.getCatalog() });
				}
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { Types.VARCHAR, Types.VARCHAR }, rows);
	}

	public ResultSet getTableTypes() throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		rows.add(new Object[] { "TABLE" });
		rows.add(new Object[] { "VIEW" });
		return rows(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (TableInfo table : metadata.getTables(catalog, schemaPattern, tableNamePattern, types)) {
				rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), table.getType(), table.getDescription(), null, null, null, null, null });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (ColumnDef column : metadata.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern)) {
				int type = column.getLength() == SoapTypes.UNKNOWN ? Types.VARCHAR : column.getLength();
				String typeName = Strings.isNullOrEmpty(column.getSystemDataType()) ? SoapTypes.typeName(type) : column.getSystemDataType();
				int nullable = column.isNillable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
				rows.add(new Object[] { column.getName(), column.getLabel(), column.getPath(), column.getTypeName(), type, typeName, column.getMaxLength(), null,
						column.getDisplaySize(), 10, nullable, column.getRelatedName(), null, null, null, column.getMaxLength(), column.getId(),
						column.isNillable() ? "YES" : "NO", null, null, null, null, "NO", "NO" });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
				"NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
				"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
						Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
						Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR }, rows);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (PrimaryKeyInfo key : metadata.getPrimaryKeys(catalog, schema, table)) {
				rows.add(new Object[] { key.catalog, key.schema, key.table, key.column, key.keySeq, key.keyName });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR }, rows);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys(catalog, schema, table, IMPORTED);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return keys(catalog, schema, table, EXPORTED);
	}

	private ResultSet keys(String catalog, String schema, String table, int direction) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (ForeignKeyInfo key : metadata.getForeignKeys(catalog, schema, table, direction)) {
				PrimaryKeyInfo primary = key.primaryKey;
				rows.add(new Object[] { primary.catalog, primary.schema, primary.table, primary.column, key.foreignCatalog, key.foreignSchema, key.foreignTable,
						key.foreignColumn, primary.keySeq, DatabaseMetaData.importedKeyNoAction, DatabaseMetaData.importedKeyNoAction, key.foreignKeyName,
						primary.keyName, DatabaseMetaData.importedKeyNotDeferrable });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME",
				"KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT,
						Types.SMALLINT, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT }, rows);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (IndexInfo index : connection.chain.listIndexes(catalog, schema, table)) {
				if (!unique || index.unique) {
					rows.add(new Object[] { index.catalog, index.schema, index.table, !index.unique, null, index.getName(), DatabaseMetaData.tableIndexOther,
							index.position, index.column, "A", null, null, null });
				}
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION",
				"COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT, Types.VARCHAR,
						Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR }, rows);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (RoutineInfo routine : metadata.getProcedures(catalog, schemaPattern, procedureNamePattern)) {
				rows.add(new Object[] { routine.catalog, routine.schema, routine.name, null, null, null, routine.remarks, routine.type, routine.name });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR }, rows);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try {
			for (RoutineInfo routine : metadata.getFunctions(catalog, schemaPattern, functionNamePattern)) {
				rows.add(new Object[] { routine.catalog, routine.schema, routine.name, routine.remarks, routine.type, routine.name });
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		return rows(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR }, rows);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return connection.settings.get("URL");
	}

	public String getUserName() throws SQLException {
		return connection.settings.get("User");
	}

	public String getDatabaseProductName() throws SQLException {
		return "Salesforce";
	}

	public String getDatabaseProductVersion() throws SQLException {
		return connection.settings.get("APIVersion");
	}

	public String getDriverName() throws SQLException {
		return ProductInfo.driverName;
	}

	public String getDriverVersion() throws SQLException {
		return ProductInfo.getProperty("Version");
	}

	public int getDriverMajorVersion() {
		return Strings.toInt(ProductInfo.getProperty("Version").split("\\.")[0], 1);
	}

	public int getDriverMinorVersion() {
		String[] parts = ProductInfo.getProperty("Version").split("\\.");
		return parts.length > 1 ? Strings.toInt(parts[1], 0) : 0;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return QueryBuilder.DEFAULT.quote("").substring(0, 1);
	}

	public String getExtraNameCharacters() throws SQLException {
		return "$#";
	}

	public String getSearchStringEscape() throws SQLException {
		return new MetaDataSettings(null).getSearchStringEscape();
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	private static final class ChainSource implements MetaDataSource {
		private final MetadataConnection2 chain;

		ChainSource(MetadataConnection2 chain) {
			this.chain = chain;
		}

		public CatalogInfo[] getCatalogs() throws Exception {
			return chain.listCatalogs();
		}

		public SchemaInfo[] getSchemas(String catalog) throws Exception {
			return chain.listSchemas(catalog);
		}

		public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
			return chain.listTables(catalog, schema, table, types);
		}

		public ColumnDef[] getColumns(String catalog, String schema, String table, String column) throws Exception {
			return chain.listColumns(catalog, schema, table, column);
		}

		public RoutineInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
			ProcedureInfo[] procedures = chain.listProcedures(catalog, schema, procedure, 0);
			RoutineInfo[] routines = new RoutineInfo[procedures.length];
			for (int i = 0; i < procedures.length; i++) {
				ProcedureInfo info = procedures[i];
				routines[i] = new RoutineInfo(info.getCatalogName(), info.getSchemaName(), info.getProcedureName(), info.getDescription(), DatabaseMetaData.procedureResultUnknown);
			}
			return routines;
		}

		public RoutineParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
			throw new SQLFeatureNotSupportedException("getProcedureColumns");
		}

		public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
			return chain.listPrimaryKeys(catalog, schema, table);
		}

		public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
			return direction == EXPORTED ? chain.listExportedKeys(catalog, schema, table) : chain.listForeignKeys(catalog, schema, table);
		}

		public RoutineInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
			FunctionInfo[] functions = chain.listFunctions(catalog, schema, function);
			RoutineInfo[] routines = new RoutineInfo[functions.length];
			for (int i = 0; i < functions.length; i++) {
				FunctionInfo info = functions[i];
				routines[i] = new RoutineInfo(info.getCatalog(), info.getSchema(), info.getName(), info.getDescription(), info.getFunctionType());
			}
			return routines;
		}

		public RoutineParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception {
			throw new SQLFeatureNotSupportedException("getFunctionColumns");
		}
	}

	public boolean allProceduresAreCallable() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("allProceduresAreCallable"); }
	public boolean allTablesAreSelectable() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("allTablesAreSelectable"); }
	public boolean nullsAreSortedHigh() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedHigh"); }
	public boolean nullsAreSortedLow() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedLow"); }
	public boolean nullsAreSortedAtStart() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedAtStart"); }
	public boolean nullsAreSortedAtEnd() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedAtEnd"); }
	public boolean usesLocalFiles() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("usesLocalFiles"); }
	public boolean usesLocalFilePerTable() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("usesLocalFilePerTable"); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsMixedCaseQuotedIdentifiers"); }
	public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("storesUpperCaseQuotedIdentifiers"); }
	public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("storesLowerCaseQuotedIdentifiers"); }
	public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("storesMixedCaseQuotedIdentifiers"); }
	public java.lang.String getSQLKeywords() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getSQLKeywords"); }
	public java.lang.String getNumericFunctions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getNumericFunctions"); }
	public java.lang.String getStringFunctions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getStringFunctions"); }
	public java.lang.String getSystemFunctions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getSystemFunctions"); }
	public java.lang.String getTimeDateFunctions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getTimeDateFunctions"); }
	public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsAlterTableWithAddColumn"); }
	public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsAlterTableWithDropColumn"); }
	public boolean supportsColumnAliasing() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsColumnAliasing"); }
	public boolean nullPlusNonNullIsNull() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nullPlusNonNullIsNull"); }
	public boolean supportsConvert() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsConvert"); }
	public boolean supportsConvert(int arg0, int arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsConvert"); }
	public boolean supportsTableCorrelationNames() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsTableCorrelationNames"); }
	public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsDifferentTableCorrelationNames"); }
	public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsExpressionsInOrderBy"); }
	public boolean supportsOrderByUnrelated() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOrderByUnrelated"); }
	public boolean supportsGroupBy() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsGroupBy"); }
	public boolean supportsGroupByUnrelated() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsGroupByUnrelated"); }
	public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsGroupByBeyondSelect"); }
	public boolean supportsLikeEscapeClause() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsLikeEscapeClause"); }
	public boolean supportsMultipleResultSets() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsMultipleResultSets"); }
	public boolean supportsMultipleTransactions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsMultipleTransactions"); }
	public boolean supportsNonNullableColumns() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsNonNullableColumns"); }
	public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsMinimumSQLGrammar"); }
	public boolean supportsCoreSQLGrammar() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCoreSQLGrammar"); }
	public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsExtendedSQLGrammar"); }
	public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92EntryLevelSQL"); }
	public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92IntermediateSQL"); }
	public boolean supportsANSI92FullSQL() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92FullSQL"); }
	public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsIntegrityEnhancementFacility"); }
	public boolean supportsOuterJoins() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOuterJoins"); }
	public boolean supportsFullOuterJoins() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsFullOuterJoins"); }
	public boolean supportsLimitedOuterJoins() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsLimitedOuterJoins"); }
	public boolean isCatalogAtStart() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("isCatalogAtStart"); }
	public java.lang.String getCatalogSeparator() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getCatalogSeparator"); }
	public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInDataManipulation"); }
	public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInProcedureCalls"); }
	public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInTableDefinitions"); }
	public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInIndexDefinitions"); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInPrivilegeDefinitions"); }
	public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInDataManipulation"); }
	public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInProcedureCalls"); }
	public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInTableDefinitions"); }
	public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInIndexDefinitions"); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInPrivilegeDefinitions"); }
	public boolean supportsPositionedDelete() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsPositionedDelete"); }
	public boolean supportsPositionedUpdate() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsPositionedUpdate"); }
	public boolean supportsSelectForUpdate() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSelectForUpdate"); }
	public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInComparisons"); }
	public boolean supportsSubqueriesInExists() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInExists"); }
	public boolean supportsSubqueriesInIns() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInIns"); }
	public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInQuantifieds"); }
	public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsCorrelatedSubqueries"); }
	public boolean supportsUnion() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsUnion"); }
	public boolean supportsUnionAll() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsUnionAll"); }
	public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOpenCursorsAcrossCommit"); }
	public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOpenCursorsAcrossRollback"); }
	public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOpenStatementsAcrossCommit"); }
	public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsOpenStatementsAcrossRollback"); }
	public int getMaxBinaryLiteralLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxBinaryLiteralLength"); }
	public int getMaxCharLiteralLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxCharLiteralLength"); }
	public int getMaxColumnNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnNameLength"); }
	public int getMaxColumnsInGroupBy() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInGroupBy"); }
	public int getMaxColumnsInIndex() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInIndex"); }
	public int getMaxColumnsInOrderBy() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInOrderBy"); }
	public int getMaxColumnsInSelect() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInSelect"); }
	public int getMaxColumnsInTable() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInTable"); }
	public int getMaxConnections() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxConnections"); }
	public int getMaxCursorNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxCursorNameLength"); }
	public int getMaxIndexLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxIndexLength"); }
	public int getMaxSchemaNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxSchemaNameLength"); }
	public int getMaxProcedureNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxProcedureNameLength"); }
	public int getMaxCatalogNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxCatalogNameLength"); }
	public int getMaxRowSize() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxRowSize"); }
	public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("doesMaxRowSizeIncludeBlobs"); }
	public int getMaxStatementLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxStatementLength"); }
	public int getMaxStatements() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxStatements"); }
	public int getMaxTableNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxTableNameLength"); }
	public int getMaxTablesInSelect() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxTablesInSelect"); }
	public int getMaxUserNameLength() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxUserNameLength"); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsDataDefinitionAndDataManipulationTransactions"); }
	public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsDataManipulationTransactionsOnly"); }
	public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("dataDefinitionCausesTransactionCommit"); }
	public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("dataDefinitionIgnoredInTransactions"); }
	public java.sql.ResultSet getProcedureColumns(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getProcedureColumns"); }
	public java.sql.ResultSet getColumnPrivileges(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getColumnPrivileges"); }
	public java.sql.ResultSet getTablePrivileges(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getTablePrivileges"); }
	public java.sql.ResultSet getBestRowIdentifier(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, int arg3, boolean arg4) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getBestRowIdentifier"); }
	public java.sql.ResultSet getVersionColumns(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getVersionColumns"); }
	public java.sql.ResultSet getCrossReference(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3, java.lang.String arg4, java.lang.String arg5) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getCrossReference"); }
	public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getTypeInfo"); }
	public boolean ownUpdatesAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("ownUpdatesAreVisible"); }
	public boolean ownDeletesAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("ownDeletesAreVisible"); }
	public boolean ownInsertsAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("ownInsertsAreVisible"); }
	public boolean othersUpdatesAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("othersUpdatesAreVisible"); }
	public boolean othersDeletesAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("othersDeletesAreVisible"); }
	public boolean othersInsertsAreVisible(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("othersInsertsAreVisible"); }
	public boolean updatesAreDetected(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("updatesAreDetected"); }
	public boolean deletesAreDetected(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("deletesAreDetected"); }
	public boolean insertsAreDetected(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("insertsAreDetected"); }
	public java.sql.ResultSet getUDTs(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, int[] arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getUDTs"); }
	public boolean supportsSavepoints() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsSavepoints"); }
	public boolean supportsNamedParameters() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsNamedParameters"); }
	public boolean supportsMultipleOpenResults() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsMultipleOpenResults"); }
	public boolean supportsGetGeneratedKeys() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsGetGeneratedKeys"); }
	public java.sql.ResultSet getSuperTypes(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getSuperTypes"); }
	public java.sql.ResultSet getSuperTables(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getSuperTables"); }
	public java.sql.ResultSet getAttributes(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getAttributes"); }
	public boolean supportsResultSetHoldability(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsResultSetHoldability"); }
	public int getResultSetHoldability() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public int getDatabaseMajorVersion() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getDatabaseMajorVersion"); }
	public int getDatabaseMinorVersion() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getDatabaseMinorVersion"); }
	public int getSQLStateType() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getSQLStateType"); }
	public boolean locatorsUpdateCopy() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("locatorsUpdateCopy"); }
	public boolean supportsStatementPooling() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsStatementPooling"); }
	public java.sql.RowIdLifetime getRowIdLifetime() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getRowIdLifetime"); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("supportsStoredFunctionsUsingCallSyntax"); }
	public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("autoCommitFailureClosesAllResultSets"); }
	public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getClientInfoProperties"); }
	public java.sql.ResultSet getFunctionColumns(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getFunctionColumns"); }
	public java.sql.ResultSet getPseudoColumns(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getPseudoColumns"); }
	public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("generatedKeyAlwaysReturned"); }
}
