package ZenriRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// The destination database of a data transfer: a JDBC connection, its SQL dialect and the name its log lines carry.
public class DbConnection {
    private final Connection connection;
    private final String logSource;
    public ConnectionContext provider;

    public DbConnection(Connection connection, String logSource) {
        this.connection = connection;
        this.logSource = logSource;
    }

    public String getLogSource() {
        return logSource;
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
            return rs.next();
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
        String standard = java.sql.JDBCType.valueOf(sqlType).getName();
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
        return first != null ? first : standard;
    }

    public String getTempTableOptions(boolean global) throws SQLException {
        String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
        if (product.contains("mysql") || product.contains("mariadb")) {
            return "TEMPORARY";
        }
        return global ? "GLOBAL TEMPORARY" : "LOCAL TEMPORARY";
    }

    public boolean supportsCreateLike() throws SQLException {
        return !connection.getMetaData().getDatabaseProductName().toLowerCase().contains("microsoft sql server");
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

    public String toSql(InsertOperation insert) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        CloneableList<FieldExpression> fields = insert.getFields();
        for (int i = 0; i < fields.size(); i++) {
            columns.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
            values.append(i > 0 ? ", " : "").append(ExpressionUtils.toSql(fields.get(i).getElement()));
        }
        return "INSERT INTO " + formatTable(insert.getTable()) + " (" + columns + ") VALUES (" + values + ")";
    }

    public int mergeRows(ExpressionBuilder source, ExpressionBuilder target, ExecutionOptions options) throws SQLException {
        ColumnDef[] sourceColumns = getColumns(source.getName(), source.getAlias(), source.getValue(), null);
        String[] columns = new String[sourceColumns.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = sourceColumns[i].getTypeName();
        }
        String[] keys = getKeyColumns(target);
        StringBuilder list = new StringBuilder();
        StringBuilder sourceList = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            list.append(i > 0 ? ", " : "").append(quote(columns[i]));
            sourceList.append(i > 0 ? ", " : "").append("s.").append(quote(columns[i]));
        }
        if (keys.length == 0) {
            return executeUpdate("INSERT INTO " + formatTable(target) + " (" + list + ") SELECT " + list + " FROM " + formatTable(source));
        }
        StringBuilder on = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            on.append(i > 0 ? " AND " : "").append("t.").append(quote(keys[i])).append(" = s.").append(quote(keys[i]));
        }
        StringBuilder set = new StringBuilder();
        for (String column : columns) {
            if (!java.util.Arrays.asList(keys).contains(column)) {
                set.append(set.length() > 0 ? ", " : "").append(quote(column)).append(" = s.").append(quote(column));
            }
        }
        String sql = "MERGE INTO " + formatTable(target) + " t USING " + formatTable(source) + " s ON (" + on + ")"
                + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
                + " WHEN NOT MATCHED THEN INSERT (" + list + ") VALUES (" + sourceList + ")";
        return executeUpdate(sql);
    }
}
