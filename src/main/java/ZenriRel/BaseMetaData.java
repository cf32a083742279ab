package ZenriRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

// Base of the metadata providers of the data sources reached through a provider API: connects once, keeps the source's capability settings, and speaks the SQL of the JDBC destination it writes to.
public class BaseMetaData extends BaseMetaDataBase {
    protected final ProviderApi api;
    protected ConfigOptions settings;
    private boolean connected;
    protected Connection connection;
    protected DbConnection destination;
    protected LogListener listener;
    protected SessionWriteOptions sessionOptions;
    protected boolean strict = true;

    public BaseMetaData(ProviderApi api) {
        this.api = api;
    }

    public String getProviderName() {
        return api == null ? null : api.getProviderName();
    }

    public ConfigOptions createSettings() {
        return new ConfigOptions();
    }

    protected void onConnect(boolean schemaOnly) throws Exception {
        settings = createSettings();
    }

    protected void ensureConnected() throws Exception {
        if (!connected) {
            onConnect(false);
            connected = true;
        }
    }

    public void setConnection(Connection connection, String connectionName, LogListener listener) {
        this.connection = connection;
        this.destination = new DbConnection(connection, connectionName);
        this.listener = listener;
    }

    public String getConnectionName() {
        return destination == null ? getProviderName() : destination.getLogSource();
    }

    public SessionWriteOptions buildSessionOptions() {
        sessionOptions = new SessionWriteOptions();
        return sessionOptions;
    }

    public String rewriteCommand(AbstractSourceObject statement) throws Exception {
        if (statement instanceof StatementCommand && ((StatementCommand) statement).getCommand() instanceof TableRefCommand) {
            ExpressionBuilder target = ((TableRefCommand) ((StatementCommand) statement).getCommand()).getTarget();
            return "ALTER TABLE " + formatTableName(statement.getTable()) + " RENAME TO " + formatTableName(target);
        }
        if (statement instanceof SelectStatement) {
            StringBuilder columns = new StringBuilder();
            for (FieldExpression column : ((SelectStatement) statement).getColumns()) {
                columns.append(columns.length() > 0 ? ", " : "").append(quoteIdentifier(column.getName()));
            }
            return "SELECT " + columns + " FROM " + formatTableName(statement.getTable());
        }
        if (statement instanceof InsertStatement || statement instanceof UpdateStatement || statement instanceof DeleteStatement) {
            return destination.toSql(statement);
        }
        return statement.toString();
    }

    protected Vector getTypeInfo2() throws SQLException {
        Vector typeInfos = new Vector();
        try (ResultSet rs = connection.getMetaData().getTypeInfo()) {
            while (rs.next()) {
                TypeInfoRecord typeInfo = new TypeInfoRecord();
                typeInfo.typeName = rs.getString("TYPE_NAME");
                typeInfo.dataType = rs.getInt("DATA_TYPE");
                typeInfo.sqlDataType = typeInfo.dataType;
                typeInfo.precision = rs.getInt("PRECISION");
                typeInfo.createParams = rs.getString("CREATE_PARAMS");
                typeInfo.localTypeName = rs.getString("LOCAL_TYPE_NAME");
                typeInfo.nullable = rs.getInt("NULLABLE") != DatabaseMetaData.typeNoNulls;
                typeInfo.caseSensitive = rs.getBoolean("CASE_SENSITIVE");
                typeInfo.minimumScale = rs.getString("MINIMUM_SCALE");
                typeInfo.maximumScale = rs.getString("MAXIMUM_SCALE");
                typeInfos.add(typeInfo);
            }
        }
        return typeInfos;
    }

    public ColumnDef[] getColumns2(String libraryName, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception {
        ensureConnected();
        return destination.getColumns(libraryName, schemaPattern, tableNamePattern, columnNamePattern);
    }

    protected void log(String message, int level) {
        if (listener != null) {
            listener.log(level, message);
        }
    }

    protected void reportIssue(int level, LogCategory category, String format, Object[] args) {
        if (listener != null) {
            listener.log(level, category, format, args);
        }
    }

    protected void logWarning(int level, String format, Object[] args) {
        log("Warning: " + StringUtils.format(format, args), level);
    }

    protected ColumnResultSet executeQuery(String sql, ParameterList parameters) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            bind(statement, parameters);
            return new ColumnResultSet(statement, statement.executeQuery());
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
    }

    protected int execute(ExecuteCommand command, ElementList parameters, int timeout) throws Exception {
        return executeWithOptions(command, parameters, timeout, strict, false);
    }

    protected int executeWithOptions(ExecuteCommand command, ElementList parameters, int timeout, boolean strict, boolean logStatement) throws Exception {
        String sql = command.getParsed().getText();
        if (logStatement) {
            log("Executing: " + sql, 3);
        }
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            if (timeout > 0) {
                statement.setQueryTimeout(timeout);
            }
            bind(statement, parameters);
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            if (strict) {
                throw e;
            }
            logWarning(2, "Statement [{0}] failed: {1}", new Object[] { sql, e.getMessage() });
            return -1;
        }
    }

    private void bind(PreparedStatement statement, ElementList parameters) throws SQLException {
        if (parameters != null) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i).getObject());
            }
        }
    }

    public VersionInfo getVersionInfo() throws SQLException {
        return new VersionInfo(connection.getMetaData().getDatabaseMajorVersion());
    }

    public String getTempTableKeyword(boolean global) throws Exception {
        return destination.getTempTableOptions(global);
    }

    public ExpressionBuilder createTempTable(ExpressionBuilder origTable, ExpressionBuilder targetTable, boolean dropIfExist, ExecutionOptions options) throws Exception {
        String target = formatTableName(targetTable);
        if (dropIfExist && destination.tableExists(targetTable)) {
            execute(new ExecuteCommand(new SelectQuery("DROP TABLE " + target, null, StatementType.UNKNOWN), 1), null, 0);
        }
        String sql = "CREATE " + getTempTableKeyword(false) + " TABLE " + target + " AS SELECT * FROM " + formatTableName(origTable) + " WHERE 1 = 0";
        execute(new ExecuteCommand(new SelectQuery(sql, null, StatementType.UNKNOWN), 1), null, 0);
        return targetTable;
    }

    public IntRunBuffer createTempTable(QueryResult result, SqlIdentifier tableName, ExecutionOptions options) throws Exception {
        ColumnDef[] columns = result.getColumns();
        Integer[] mappedIndexes = new Integer[columns.length];
        for (int i = 0; i < columns.length; i++) {
            mappedIndexes[i] = i;
        }
        TempTableInsertMode transfer = new TempTableInsertMode(TransferMode.INSERT, new TransferContext(destination, listener), options.fetchSize);
        return transfer.transferRows(result, tableName, columns, mappedIndexes, options);
    }

    protected String quoteIdentifier(String identifier) throws SQLException {
        if (StringUtils.isNullOrEmpty(identifier)) {
            return identifier;
        }
        if (settings != null && !settings.quoteIdentifiers && !isReservedWord(identifier)) {
            return identifier;
        }
        String q = connection.getMetaData().getIdentifierQuoteString();
        if (q == null || q.trim().isEmpty()) {
            return identifier;
        }
        if (identifier.length() >= 2 * q.length() && identifier.startsWith(q) && identifier.endsWith(q)) {
            return identifier;
        }
        return destination.quote(identifier);
    }

    private boolean isReservedWord(String identifier) {
        for (String word : settings.reservedWords) {
            if (word.equalsIgnoreCase(identifier)) {
                return true;
            }
        }
        return SoqlToken.isReserved(identifier);
    }

    protected String formatTableName(ExpressionBuilder table) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { table.getName(), table.getAlias(), table.getValue() }) {
            if (!StringUtils.isNullOrEmpty(part)) {
                sb.append(sb.length() > 0 ? "." : "").append(quoteIdentifier(part));
            }
        }
        return sb.toString();
    }

    protected int getSqlType(String typeName, int defaultSqlDataType) {
        if (typeName == null) {
            return defaultSqlDataType;
        }
        try {
            return JDBCType.valueOf(typeName.trim().toUpperCase()).getVendorTypeNumber();
        } catch (IllegalArgumentException e) {
            return defaultSqlDataType;
        }
    }
}
