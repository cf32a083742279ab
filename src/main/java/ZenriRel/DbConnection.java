package ZenriRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The destination database of a data transfer: a JDBC connection, its SQL dialect and the name its log lines carry.
public class DbConnection {
    private final Connection connection;
    private final String logSource;
    public ConnectionContext provider;
    private final DbSettings settings = new DbSettings();

    public DbConnection(Connection connection, String logSource) {
        this.connection = connection;
        this.logSource = logSource;
    }

    public String getLogSource() {
        return logSource;
    }

    public String getProductName() throws SQLException {
        return connection.getMetaData().getDatabaseProductName();
    }

    private boolean isMySqlFamily() throws SQLException {
        String product = getProductName().toLowerCase();
        return product.contains("mysql") || product.contains("mariadb");
    }

    public Object getLock() {
        return connection;
    }

    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    public int executeUpdate(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public DbSettings getSettings() {
        return settings;
    }

    public QueryBuilder getQueryBuilder() throws SQLException {
        String q = connection.getMetaData().getIdentifierQuoteString();
        q = q == null || q.trim().isEmpty() ? "" : q;
        return new QueryBuilder(getProductName(), "?", q, q);
    }

    public CoreStatement prepare(ExecuteCommand command) throws SQLException {
        String sql = toSql(command.getParsed().getStatement());
        List<String> names = new ArrayList<String>();
        Matcher marker = Pattern.compile("@p\\d+").matcher(sql);
        while (marker.find()) {
            names.add(marker.group());
        }
        return new CoreStatement(connection.prepareStatement(marker.replaceAll("?")), names);
    }

    public QueryResult execute(CoreStatement statement, ParameterList parameters, int errorMode) throws SQLException {
        List<String> names = statement.getParameterNames();
        for (int i = 0; i < names.size(); i++) {
            Parameter parameter = settings.useNamedParameters ? null : parameters.get(i);
            for (int j = 0; parameter == null && j < parameters.size(); j++) {
                if (names.get(i).equalsIgnoreCase(parameters.get(j).getText())) {
                    parameter = parameters.get(j);
                }
            }
            if (parameter == null) {
                throw new SQLException("No value is given for the parameter " + names.get(i) + ".");
            }
            if (parameter.getObject() == null) {
                statement.getStatement().setNull(i + 1, parameter.getScale() != 0 ? parameter.getScale() : java.sql.Types.NULL);
            } else if (parameter.getScale() != 0) {
                statement.getStatement().setObject(i + 1, parameter.getObject(), parameter.getScale());
            } else {
                statement.getStatement().setObject(i + 1, parameter.getObject());
            }
        }
        return new MemoryResult(null, statement.getStatement().executeUpdate());
    }

    public String quote(String identifier) throws SQLException {
        String q = connection.getMetaData().getIdentifierQuoteString();
        if (q == null || q.trim().isEmpty()) {
            return identifier;
        }
        return q + identifier.replace(q, q + q) + q;
    }

    public String formatTable(ExpressionBuilder table) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { table.getName(), table.getAlias(), table.getValue() }) {
            if (!StringUtils.isNullOrEmpty(part)) {
                sb.append(sb.length() > 0 ? "." : "").append(quote(part));
            }
        }
        return sb.toString();
    }

    public String foldCase(String identifier) throws SQLException {
        if (identifier == null) {
            return null;
        }
        DatabaseMetaData meta = connection.getMetaData();
        if (meta.storesLowerCaseIdentifiers()) {
            return identifier.toLowerCase();
        }
        if (meta.storesUpperCaseIdentifiers()) {
            return identifier.toUpperCase();
        }
        return identifier;
    }

    public ExpressionBuilder resolveTableName(ExpressionBuilder table, boolean temporary) throws SQLException {
        String catalog = temporary ? null : foldCase(table.getName());
        String schema = temporary ? null : foldCase(table.getAlias());
        return SqlIdentifier.builderWithParts(catalog, schema, foldCase(table.getValue())).build();
    }

    public boolean tableExists(ExpressionBuilder table) throws SQLException {
        try (ResultSet rs = connection.getMetaData().getTables(table.getName(), table.getAlias(), table.getValue(), null)) {
            if (rs.next()) {
                return true;
            }
        }
        java.sql.Savepoint savepoint = connection.getAutoCommit() ? null : connection.setSavepoint();
        try {
            getColumns(table);
            return true;
        } catch (SQLException e) {
            if (savepoint != null) {
                connection.rollback(savepoint);
            }
            return false;
        }
    }

    public ColumnDef[] getColumns(String catalog, String schema, String table, String column) throws SQLException {
        List<ColumnDef> columns = new ArrayList<ColumnDef>();
        try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, column)) {
            while (rs.next()) {
                columns.add(new ColumnDef(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")));
            }
        }
        return columns.toArray(new ColumnDef[0]);
    }

    public ColumnDef[] getColumns(ExpressionBuilder table) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT * FROM " + formatTable(table) + " WHERE 1 = 0")) {
            ColumnDef[] columns = new ColumnDef[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnDef(rs.getMetaData().getColumnName(i + 1), rs.getMetaData().getColumnType(i + 1), rs.getMetaData().getPrecision(i + 1));
            }
            return columns;
        }
    }

    public String[] getKeyColumns(ExpressionBuilder table) throws SQLException {
        List<String> names = new ArrayList<String>();
        try (ResultSet rs = connection.getMetaData().getPrimaryKeys(table.getName(), table.getAlias(), table.getValue())) {
            while (rs.next()) {
                names.add(rs.getString("COLUMN_NAME"));
            }
        }
        return names.toArray(new String[0]);
    }

    public String getTypeName(int sqlType) throws SQLException {
        String standard;
        try {
            standard = java.sql.JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            standard = null;
        }
        String first = null;
        try (ResultSet rs = connection.getMetaData().getTypeInfo()) {
            while (rs.next()) {
                if (rs.getInt("DATA_TYPE") == sqlType) {
                    String name = rs.getString("TYPE_NAME");
                    if (name.equalsIgnoreCase(standard)) {
                        return name;
                    }
                    if (first == null) {
                        first = name;
                    }
                }
            }
        }
        if (first == null && standard == null) {
            throw new SQLException("No type name is known for the SQL type " + sqlType + ".");
        }
        return first != null ? first : standard;
    }

    public String getTempTableOptions(boolean global) throws SQLException {
        if (isMySqlFamily()) {
            return "TEMPORARY";
        }
        return global ? "GLOBAL TEMPORARY" : "LOCAL TEMPORARY";
    }

    public boolean supportsCreateLike() throws SQLException {
        return !getProductName().toLowerCase().contains("microsoft sql server");
    }

    public BulkCopy createBulkCopy(int maxWait, int batchSize) {
        return null;
    }

    public void beforeInsert(ExpressionBuilder table, ExecutionOptions options) {
    }

    public void afterInsert(ExpressionBuilder table, ExecutionOptions options) {
    }

    public ExpressionBuilder createTempTableFrom(ExpressionBuilder source, ExpressionBuilder tempTable, boolean dropIfExists, ExecutionOptions options) throws SQLException {
        if (dropIfExists && tableExists(tempTable)) {
            executeUpdate("DROP TABLE " + formatTable(tempTable));
        }
        executeUpdate("CREATE " + getTempTableOptions(false) + " TABLE " + formatTable(tempTable) + " AS SELECT * FROM " + formatTable(source) + " WHERE 1 = 0");
        return tempTable;
    }

    public String toSql(AbstractSourceObject statement) throws SQLException {
        if (statement instanceof UpdateStatement) {
            StringBuilder set = new StringBuilder();
            for (FieldExpression column : statement.newColumnList()) {
                set.append(set.length() > 0 ? ", " : "").append(quote(column.getName())).append(" = ").append(ExpressionUtils.toSql(column.getElement()));
            }
            return "UPDATE " + formatTable(statement.getTable()) + " SET " + set + where(statement.getWhereClause());
        }
        if (statement instanceof DeleteStatement) {
            return "DELETE FROM " + formatTable(statement.getTable()) + where(statement.getWhereClause());
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        CloneableList<FieldExpression> fields = ((InsertStatement) statement).getFields();
        for (int i = 0; i < fields.size(); i++) {
            columns.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
            values.append(i > 0 ? ", " : "").append(ExpressionUtils.toSql(fields.get(i).getElement()));
        }
        return "INSERT INTO " + formatTable(statement.getTable()) + " (" + columns + ") VALUES (" + values + ")";
    }

    private String where(Expression condition) throws SQLException {
        return condition == null ? "" : " WHERE " + condition(condition);
    }

    private String condition(Object condition) throws SQLException {
        if (condition instanceof CompoundCriterion) {
            CompoundCriterion c = (CompoundCriterion) condition;
            return "(" + condition(c.getLeft()) + (c.getOperator() == LogicalOp.Or ? " OR " : " AND ") + condition(c.getRight()) + ")";
        }
        if (condition instanceof EqualityCondition && ((EqualityCondition) condition).getLeft() instanceof FieldExpression) {
            EqualityCondition c = (EqualityCondition) condition;
            return quote(((FieldExpression) c.getLeft()).getName()) + " " + c.getSymbol() + " " + ExpressionUtils.toSql(c.getRight());
        }
        return ExpressionUtils.toSql(condition);
    }

    public String format(Object value, int sqlType, int scale) throws SQLException {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            boolean numeric = getProductName().toLowerCase().contains("microsoft sql server");
            return numeric ? ((Boolean) value ? "1" : "0") : ((Boolean) value ? "TRUE" : "FALSE");
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    public int mergeRows(ExpressionBuilder source, ExpressionBuilder target, ExecutionOptions options) throws SQLException {
        List<String> names = new ArrayList<String>();
        for (ColumnDef column : getColumns(source)) {
            names.add(column.getTypeName());
        }
        String list = joinQuoted(names, "");
        return executeUpdate(upsertSql(target, names, keysAmong(target, names), "SELECT " + list + " FROM " + formatTable(source), formatTable(source) + " s"));
    }

    public PreparedStatement buildStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] mappedIndexes) throws SQLException {
        List<String> names = new ArrayList<String>();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < mappedIndexes.length; i++) {
            if (mappedIndexes[i] != -1) {
                names.add(columns[mappedIndexes[i]].getTypeName());
                marks.append(marks.length() > 0 ? ", ?" : "?");
            }
        }
        String values = "VALUES (" + marks + ")";
        return connection.prepareStatement(upsertSql(table, names, keysAmong(table, names), values, "(" + values + ") s (" + joinQuoted(names, "") + ")"));
    }

    private List<String> keysAmong(ExpressionBuilder table, List<String> names) throws SQLException {
        List<String> keys = new ArrayList<String>();
        for (String key : getKeyColumns(table)) {
            for (String name : names) {
                if (name.equalsIgnoreCase(key)) {
                    keys.add(name);
                }
            }
        }
        return keys;
    }

    private String joinQuoted(List<String> names, String prefix) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? ", " : "").append(prefix).append(quote(name));
        }
        return sb.toString();
    }

    private String upsertSql(ExpressionBuilder table, List<String> names, List<String> keys, String rows, String mergeSource) throws SQLException {
        String insert = "INSERT INTO " + formatTable(table) + " (" + joinQuoted(names, "") + ") " + rows;
        if (keys.isEmpty()) {
            return insert;
        }
        boolean postgres = getProductName().toLowerCase().contains("postgresql");
        StringBuilder set = new StringBuilder();
        for (String name : names) {
            if (!keys.contains(name)) {
                String value = postgres ? "EXCLUDED." + quote(name) : isMySqlFamily() ? "VALUES(" + quote(name) + ")" : "s." + quote(name);
                set.append(set.length() > 0 ? ", " : "").append(quote(name)).append(" = ").append(value);
            }
        }
        if (postgres) {
            return insert + " ON CONFLICT (" + joinQuoted(keys, "") + ") DO " + (set.length() > 0 ? "UPDATE SET " + set : "NOTHING");
        }
        if (isMySqlFamily()) {
            return set.length() > 0 ? insert + " ON DUPLICATE KEY UPDATE " + set : "INSERT IGNORE" + insert.substring("INSERT".length());
        }
        StringBuilder on = new StringBuilder();
        for (String key : keys) {
            on.append(on.length() > 0 ? " AND " : "").append("t.").append(quote(key)).append(" = s.").append(quote(key));
        }
        return "MERGE INTO " + formatTable(table) + " t USING " + mergeSource + " ON (" + on + ")"
                + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
                + " WHEN NOT MATCHED THEN INSERT (" + joinQuoted(names, "") + ") VALUES (" + joinQuoted(names, "s.") + ")";
    }

    public void bindValues(PreparedStatement statement, Object[] row) throws SQLException {
        for (int i = 0; i < row.length; i++) {
            statement.setObject(i + 1, row[i]);
        }
    }
}
