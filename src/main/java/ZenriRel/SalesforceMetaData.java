/*
 * Supplies the database-specific metadata and command behaviour on top of BaseMetaData for one
 * provider: it turns rollback and transactions on for sessions, completes rename-table targets,
 * and publishes a fixed list of type records plus one more when the driver reports a UUID type.
 * Column metadata is read from the sys_tablecolumns view: getColumns2 builds a parameterized
 * filter, runColumnQuery runs it and always closes the result, and readColumns maps each row to a
 * ColumnDef. Temp tables are created with CREATE ... LIKE sent as a NATIVEEXECUTE statement, and
 * the temp keyword depends on the server major version. The code relies on inherited state such as
 * sessionOptions, connection and strict.
 */
package ZenriRel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SalesforceMetaData extends BaseMetaData {

	public SalesforceMetaData(ProviderApi api) {
		super(api);
	}

	@Override
	public SessionWriteOptions buildSessionOptions() {
		sessionOptions = super.buildSessionOptions();
		sessionOptions.rollback = true;
		sessionOptions.transaction = true;
		return (sessionOptions);
	}
	
	/**
	 * Only statement commands of kind RENAME_TABLE are changed; every other statement goes
	 * straight to the base rewrite.
	 */
	@Override
	public String rewriteCommand(AbstractSourceObject statement) throws Exception {
		// A rename target without name and alias takes them from the source table.
		if (statement instanceof StatementCommand &&
			((StatementCommand)statement).getCommand().getKind() == CommandType.RENAME_TABLE) {
			ExpressionBuilder tableRef = ((StatementCommand)statement).getTable();
			TableRefCommand trc = (TableRefCommand)((StatementCommand)statement).getCommand();
			ExpressionBuilder target = trc.getTarget();

			// Both name and alias must be blank. The new target takes the source table's name and
			// alias and keeps the target's value, e.g. source name "s", alias "a" and target value
			// "t2" give parts (s, a, t2).
			if (StringUtils.isBlank(target.getName()) && StringUtils.isBlank(target.getAlias())) {
				String value = target.getValue();
				((StatementCommand)statement).replaceCommand(new TableRefCommand(ExpressionBuilder.builderWithParts(tableRef.getName(), tableRef.getAlias(), value).build()));
			}
		}

		// The base rewrite always runs, and after any replacement, so it sees the completed
		// target.
		return super.rewriteCommand(statement);
	}
	
	@Override
	protected Vector getTypeInfo2() throws SQLException
	{
		Vector typeInfos = new Vector();

		TypeInfoRecord typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "VARCHAR";
		typeInfo.dataType = Types.VARCHAR;
		// 16777216 is 2^24, the precision given for VARCHAR.
		typeInfo.precision = 16777216;
		// There is no placeholder and no argument, so no length is asked for at creation, unlike
		// CHAR({0}) below.
		typeInfo.createParams = "VARCHAR";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "CHAR";
		typeInfo.dataType = Types.CHAR;
		typeInfo.precision = Integer.MAX_VALUE;
		// The {0} placeholder is filled with the argument named in createParamsArgs, here the
		// length.
		typeInfo.createParams = "CHAR({0})";
		typeInfo.createParamsArgs = "length";
		typeInfo.localTypeName = "CHAR";
		typeInfo.nullable = false;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "VARIANT";
		// Both codes are 65536, the same value getSqlType returns for VARIANT, so this list and
		// the column metadata built in readColumns agree.
		typeInfo.sqlDataType = 65536;
		typeInfo.dataType = 65536;
		typeInfo.precision = Integer.MAX_VALUE;
		typeInfo.createParams = "VARIANT";
		typeInfo.createParamsArgs = "length";
		typeInfo.localTypeName = "VARIANT";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		// The OR sets only bit value 2 and keeps any other flag bits.
		typeInfo.flags |= 2;
		typeInfos.add(typeInfo);
		
		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "BIT";
		// BIT is reported as Types.BOOLEAN with precision 1.
		typeInfo.dataType = Types.BOOLEAN;
		typeInfo.precision = 1;
		typeInfo.createParams = "BIT";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "BIT";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "BINARY";
		typeInfo.dataType = Types.BINARY;
		// 8388608 is 2^23; BINARY and VARBINARY share this precision.
		typeInfo.precision = 8388608;
		typeInfo.createParams = "BINARY({0})";
		typeInfo.createParamsArgs = "length";
		typeInfo.localTypeName = "BINARY";
		typeInfo.nullable = false;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "VARBINARY";
		typeInfo.dataType = Types.VARBINARY;
		typeInfo.precision = 8388608;
		typeInfo.createParams = "VARBINARY({0})";
		typeInfo.createParamsArgs = "length";
		typeInfo.localTypeName = "VARBINARY";
		typeInfo.nullable = false;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "BIGINT";
		typeInfo.dataType = Types.BIGINT;
		// 19, 10 and 5 are the decimal digit counts of the largest signed 64-, 32- and 16-bit
		// values, for BIGINT, INTEGER and SMALLINT.
		typeInfo.precision = 19;
		typeInfo.createParams = "BIGINT";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "BIGINT";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "INTEGER";
		typeInfo.dataType = Types.INTEGER;
		typeInfo.precision = 10;
		typeInfo.createParams = "INTEGER";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "INTEGER";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "SMALLINT";
		typeInfo.dataType = Types.SMALLINT;
		typeInfo.precision = 5;
		typeInfo.createParams = "SMALLINT";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "SMALLINT";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "FLOAT";
		typeInfo.dataType = Types.FLOAT;
		// 24 and 53 are the significand bits of IEEE single and double precision, for FLOAT and
		// DOUBLE.
		typeInfo.precision = 24;
		typeInfo.createParams = "FLOAT";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "FLOAT";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "DOUBLE";
		typeInfo.dataType = Types.DOUBLE;
		typeInfo.precision = 53;
		typeInfo.createParams = "DOUBLE";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "DOUBLE";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "DECIMAL";
		typeInfo.dataType = Types.DECIMAL;
		typeInfo.precision = 38;
		// Two placeholders are filled from "precision, scale". DECIMAL is the only fixed record
		// with a scale range (0 to 38) and the only one that is not case-sensitive.
		typeInfo.createParams = "DECIMAL({0},{1})";
		typeInfo.createParamsArgs = "precision, scale";
		typeInfo.localTypeName = "DECIMAL";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = false;
		typeInfo.minimumScale = "0";
		typeInfo.maximumScale = "38";
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "DATE";
		typeInfo.dataType = Types.DATE;
		typeInfo.precision = 3;
		typeInfo.createParams = "DATE";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "DATE";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "TIME";
		typeInfo.dataType = Types.TIME;
		typeInfo.precision = 5;
		typeInfo.createParams = "TIME";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "TIME";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "TIMESTAMP_LTZ";
		// dataType holds a code outside java.sql.Types, while sqlDataType gives Types.TIMESTAMP to
		// callers that use the standard codes.
		typeInfo.dataType = 132184;
		typeInfo.sqlDataType = Types.TIMESTAMP;
		typeInfo.precision = 8;
		typeInfo.createParams = "TIMESTAMP_LTZ";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "TIMESTAMP_TZ";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		typeInfo = new TypeInfoRecord();
		typeInfo.typeName = "TIMESTAMP_NTZ";
		// TIMESTAMP_NTZ uses plain Types.TIMESTAMP as its dataType, so the two timestamp records
		// differ by dataType.
		typeInfo.dataType = Types.TIMESTAMP;
		typeInfo.precision = 8;
		typeInfo.createParams = "TIMESTAMP_NTZ";
		typeInfo.createParamsArgs = null;
		typeInfo.localTypeName = "TIMESTAMP";
		typeInfo.nullable = true;
		typeInfo.caseSensitive = true;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfos.add(typeInfo);

		// If the driver's type info cannot be read, return the built-in types only
		ResultSet rs = null;
		try {
			// Any exception here, from the inherited connection or from its metadata, ends the
			// method with the fixed list.
			rs = this.connection.getMetaData().getTypeInfo();
		} catch ( Exception e ) {
			return typeInfos;
		}

		// Register extra types only when the driver reports them
		List driverTypeNames = new ArrayList();
		if ( rs != null ) {
			while ( rs.next() ) {
				// TYPE_NAME => String => Type name
				String typeName = rs.getString( "TYPE_NAME" );
				// Names are upper-cased so the check below ignores case; a driver name "uuid"
				// still matches "UUID".
				driverTypeNames.add( typeName.toUpperCase() );
			}
		}

		// supports UUID type?
		if ( driverTypeNames.contains( "UUID" ) ) {
			// This record reuses the type name VARCHAR; its local name UUID, its own dataType and
			// sqlDataType VARCHAR set it apart.
			typeInfo = new TypeInfoRecord();
			typeInfo.typeName = "VARCHAR";
			typeInfo.dataType = 66647;
			typeInfo.sqlDataType = Types.VARCHAR;
			typeInfo.precision = 16;
			typeInfo.createParams = "VARCHAR";
			typeInfo.createParamsArgs = null;
			typeInfo.localTypeName = "UUID";
			typeInfo.nullable = false;
			typeInfo.caseSensitive = false;
			typeInfo.minimumScale = null;
			typeInfo.maximumScale = null;
			typeInfos.add(typeInfo);
		}
		
		return typeInfos;
	}
	
	@Override
	public ColumnDef[] getColumns2(String libraryName, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception
	{
		ensureConnected();
		
		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { libraryName, schemaPattern, tableNamePattern }), 2);
		// Example: library null, schema "S" and table "T" give " WHERE  SchemaName = ? AND
		// TableName = ?" with the parameters schema and table, in that order.
		StringBuilder whereSql = new StringBuilder();
		ParameterList parameters = new ParameterList();
		
		if (libraryName != null) {
			if (whereSql.length() == 0) 
				whereSql.append(" WHERE ");
			whereSql.append(" CatalogName = ?");
			parameters.add(new Parameter("catalog", libraryName));
		}
		if (schemaPattern != null) {
			if (whereSql.length() == 0) 
				whereSql.append(" WHERE ");
			else
				whereSql.append(" AND ");
			whereSql.append(" SchemaName = ?");
			parameters.add(new Parameter("schema", schemaPattern));
		}
		if (tableNamePattern != null) {
			if (whereSql.length() == 0) 
				whereSql.append(" WHERE ");
			else
				whereSql.append(" AND ");
			whereSql.append(" TableName = ?");
			parameters.add(new Parameter("table", tableNamePattern));
		}
		if (columnNamePattern != null) {
			if (whereSql.length() == 0) 
				whereSql.append(" WHERE ");
			else
				whereSql.append(" AND ");
			whereSql.append(" ColumnName = ?");
			parameters.add(new Parameter("column", columnNamePattern));
		}
		// With all four arguments null there is no WHERE clause, and every row of sys_tablecolumns
		// is returned.
		String sql = "SELECT * FROM sys_tablecolumns" + whereSql.toString();
		return runColumnQuery(sql, parameters);
	}

	/**
	 * Closes the result set in finally, whether reading succeeds or throws; if executeQuery itself
	 * throws, rs is still null and nothing is closed.
	 */
	private ColumnDef[] runColumnQuery(String sql, ParameterList params) throws Exception {
		ColumnResultSet rs = null;
		try {
			rs = executeQuery(sql, params);
			ColumnDef[] columns = readColumns(rs);
			log("Success getColumns. columnCount:" + columns.length, 5);
			return columns;
		} finally {
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Each row becomes one ColumnDef, in the order the query returns rows. Each getter is given a
	 * fallback value, e.g. -99 for DataType and -1 for Ordinal.
	 */
	private ColumnDef[] readColumns(ColumnResultSet rs) throws Exception {
		List columns = new ArrayList();
		if (columns != null) {
			while (rs.next()) {
				String catalog = rs.getString("CatalogName", "");
				String schema = rs.getString("SchemaName", "");
				String tableName = rs.getString("TableName", "");
				String name = rs.getString("ColumnName", "");

				int dataType = rs.getInt("DataType", -99);
				int size = rs.getInt("Length", 0);
				int scale = rs.getInt("NumericScale", 0);
				boolean nullable = rs.getBoolean("IsNullable", true);
				String description = rs.getString("Description", "");
				int position = rs.getInt("Ordinal", -1);
				boolean autoInc = rs.getBoolean("IsAutoIncrement", false);
				boolean generated = rs.getBoolean("IsGeneratedColumn", false);
				boolean readOnly = rs.getBoolean("IsReadOnly", false);
				boolean primary = rs.getBoolean("IsKey", false);
				int precision = rs.getInt("NumericPrecision", 0);
				boolean hidden = rs.getBoolean("IsHidden", false);
				String sfRawType = rs.getString("InternalType", "");
				// Extended attributes form a flat list of key and value strings in turn:
				// SystemDataType holds the raw InternalType text, and RealDbExtendDataType holds
				// the code from getSqlType as text.
				List extendedAttributes = new ArrayList();
				extendedAttributes.add("SystemDataType");
				extendedAttributes.add(sfRawType);
				extendedAttributes.add("RealDbExtendDataType");
				// Example: an InternalType of "variant" gives "65536"; any other text takes the
				// base mapping, with the row's DataType as the default.
				extendedAttributes.add(getSqlType(sfRawType, dataType) + "");
				// The 0 after dataType, the true after generated and the null after description
				// are fixed for every column.
				ColumnDef column = new ColumnDef(position, catalog, schema,tableName, name, dataType, 0, size, precision, scale, generated, true, hidden, nullable, readOnly, primary, autoInc, description, null, extendedAttributes);
				log(StringUtils.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}", 
						new String[] { column.getName(), column.getLabel(), column.getTypeName(), column.getSystemDataType(),  column.getLength() + "", column.getMaxLength() + "", column.getPrecision() + "",  column.getDisplaySize() + "", column.isFilterable() + "" }), 2);
				columns.add(column);
			}
		}
		return (ColumnDef[]) columns.toArray(new ColumnDef[columns.size()]);
	}
	
	@Override
	public String getTempTableKeyword(boolean includeTxn) throws Exception
	{
		VersionInfo version = getVersionInfo();
		return version.majorVersion >= 21 ? "LOCAL TEMP" : "TEMP"; 
	}

	@Override
	public ExpressionBuilder createTempTable(ExpressionBuilder origTable, ExpressionBuilder targetTable, boolean dropIfExist, ExecutionOptions options) throws Exception {
		String newTableName = quoteIdentifier(targetTable.getValue());
		// The value, name and alias are each quoted into a new builder. newTableName is then
		// rebuilt from that builder for the drop statement and the log message.
		targetTable = ExpressionBuilder.builderWithParts(quoteIdentifier(targetTable.getName()), quoteIdentifier(targetTable.getAlias()), newTableName).build();
		newTableName = formatTableName(targetTable);

		if (dropIfExist)
		{
			// The drop is best effort: a failure is logged as a warning with the stack trace, and
			// creation continues.
			String sqlDrop = StringUtils.formatSql("DROP TABLE IF EXISTS {0}", quoteIdentifier(newTableName));

			SelectQuery drop = new SelectQuery(sqlDrop, null, StatementType.UNKNOWN);
			try {
				execute(new ExecuteCommand(drop, 1), null, 0);
			} catch (Exception e) {
				logWarning(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { newTableName, StringUtils.stackTraceOf(e) });
			}
		}

		try {
			// This check runs inside the try, so missing names are reported through the same
			// wrapped "Failed to create" error as other failures.
			if (origTable == null || StringUtils.isBlank(origTable.getValue()) ||
					targetTable == null || StringUtils.isBlank(targetTable.getValue())) {
				throw new Exception("Lack of the original table name or temp table name.");
			}
			
			String tmpPrefix = null;
			VersionInfo version = getVersionInfo();
			// This is the same version test as getTempTableKeyword, used for 21 and above.
			if (version.majorVersion >= 21)
				tmpPrefix = "LOCAL TEMP";

			String sql = StringUtils.format("CREATE {0} TABLE {1} LIKE {2}", new String[] { tmpPrefix, 
					formatTableName(targetTable), formatTableName(origTable) });

			// Run as a native statement with its double quotes escaped
			sql = "NATIVEEXECUTE \"" + sql.replace("\"", "\\\"") + "\"";

			// Example: if the formatted names are "t" and "o", the statement sent is NATIVEEXECUTE
			// "CREATE LOCAL TEMP TABLE \"t\" LIKE \"o\"".
			SelectQuery query = new SelectQuery(sql, null, StatementType.UNKNOWN);
			executeWithOptions(new ExecuteCommand(query, 1), null, 0, strict, true);
		} catch (Exception e) {
			// Any failure is rethrown as a formatted exception. It carries the connection name,
			// the target's SQL text (empty when the target is null) and the cause's stack trace.
			throw ErrorFactory.formatException(getConnectionName(), "Failed to create the temp table '{0}'. Error message: [{1}].", 
					new Object[] { targetTable == null ? "" : targetTable.toSqlString(), StringUtils.stackTraceOf(e) }); 
		}
		
		return targetTable;
	}

	@Override
	protected int getSqlType(String typeName, int defaultSqlDataType)
	{
		// VARIANT maps to its own type code
		if (StringUtils.equalsIgnoreCase("VARIANT", typeName))
			return 65536;
		else
			return super.getSqlType(typeName, defaultSqlDataType);
	}
}
