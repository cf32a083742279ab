package ZenriRel;

// Runs the steps of a data transfer on a DbConnection inside a transaction (when asked for one) and logs each step.
final class TransactionHelper {
    private TransactionHelper() {
    }

    public static void beginTransaction(DbConnection connection, boolean transactional, boolean verbose, LogListener listener) throws Exception {
        if (transactional) {
            connection.setAutoCommit(false);
            trace(connection, verbose, listener, "Begin transaction.");
        }
    }

    public static void commit(DbConnection connection, boolean transactional, boolean verbose, LogListener listener) throws Exception {
        if (transactional && !connection.getAutoCommit()) {
            connection.commit();
            trace(connection, verbose, listener, "Commit transaction.");
        }
    }

    public static void rollback(DbConnection connection, boolean transactional, boolean verbose, LogListener listener, Exception cause) throws Exception {
        if (transactional && !connection.getAutoCommit()) {
            connection.rollback();
            trace(connection, verbose, listener, "Rollback transaction. Error: " + Strings.getErrorMessage(cause));
        }
    }

    public static void restoreAutoCommit(DbConnection connection, boolean autoCommit) throws Exception {
        if (connection.getAutoCommit() != autoCommit) {
            connection.setAutoCommit(autoCommit);
        }
    }

    public static void dropTable(DbConnection connection, ExpressionBuilder table) throws Exception {
        connection.executeUpdate("DROP TABLE " + connection.formatTable(table));
    }

    public static void truncateTable(DbConnection connection, ExpressionBuilder table) throws Exception {
        connection.executeUpdate("TRUNCATE TABLE " + connection.formatTable(table));
    }

    public static void renameTable(DbConnection connection, ExpressionBuilder table, ExpressionBuilder newName) throws Exception {
        connection.executeUpdate("ALTER TABLE " + connection.formatTable(table) + " RENAME TO " + connection.quote(newName.getValue()));
    }

    public static void copyRows(DbConnection connection, ExpressionBuilder source, ExpressionBuilder target) throws Exception {
        StringBuilder list = new StringBuilder();
        for (ColumnDef column : connection.getColumns(source)) {
            list.append(list.length() > 0 ? ", " : "").append(connection.quote(column.getTypeName()));
        }
        connection.executeUpdate("INSERT INTO " + connection.formatTable(target) + " (" + list + ") SELECT " + list + " FROM " + connection.formatTable(source));
    }

    public static void alterTable(DbConnection connection, ExpressionBuilder table, ColumnDef[] columns, FieldMetadata[] existing, ExecutionOptions options) throws Exception {
        java.util.Set<String> present = new java.util.HashSet<String>();
        for (FieldMetadata column : existing) {
            present.add(column.getTypeName().toLowerCase());
        }
        for (ColumnDef column : columns) {
            if (!present.contains(column.getTypeName().toLowerCase())) {
                connection.executeUpdate("ALTER TABLE " + connection.formatTable(table) + " ADD " + columnDefinition(connection, column));
            }
        }
    }

    private static String columnDefinition(DbConnection connection, ColumnDef column) throws Exception {
        int type = column.getDataType();
        String definition = connection.quote(column.getTypeName()) + " " + connection.getTypeName(type);
        boolean sized = type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR || type == java.sql.Types.NCHAR
                || type == java.sql.Types.NVARCHAR || type == java.sql.Types.BINARY || type == java.sql.Types.VARBINARY;
        if ((type == java.sql.Types.DECIMAL || type == java.sql.Types.NUMERIC) && column.getPrecision() > 0) {
            return definition + "(" + column.getPrecision() + ", " + column.getScale() + ")";
        }
        return sized && column.getMaxLength() > 0 ? definition + "(" + column.getMaxLength() + ")" : definition;
    }

    public static boolean tableExists(DbConnection connection, ExpressionBuilder table) throws Exception {
        return connection.tableExists(table);
    }

    public static void createTable(DbConnection connection, ExpressionBuilder table, ColumnDef[] columns, String tableOptions, String suffix, ExecutionOptions options) throws Exception {
        StringBuilder sql = new StringBuilder("CREATE ");
        if (!Strings.isNullOrEmpty(tableOptions)) {
            sql.append(tableOptions).append(' ');
        }
        sql.append("TABLE ").append(connection.formatTable(table)).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(columnDefinition(connection, columns[i]));
        }
        sql.append(')');
        if (!Strings.isNullOrEmpty(suffix)) {
            sql.append(' ').append(suffix);
        }
        connection.executeUpdate(sql.toString());
    }

    public static ColumnDef[] getColumns(ColumnDef[] columns, DbConnection connection) throws Exception {
        ColumnDef[] result = new ColumnDef[columns.length];
        for (int i = 0; i < columns.length; i++) {
            result[i] = new ColumnDef(-1, "", "", "", connection.foldCase(columns[i].getTypeName()), columns[i].getDataType(), columns[i].getScale(),
                    columns[i].getMaxLength(), columns[i].getPrecision(), 0, false, false, false, true, true, false, false, null, null, null);
        }
        return result;
    }

    public static ColumnDef[] selectColumns(ColumnDef[] columns, Integer[] mappedIndexes) {
        java.util.List<ColumnDef> selected = new java.util.ArrayList<ColumnDef>();
        for (Integer index : mappedIndexes) {
            if (index != -1) {
                selected.add(columns[index]);
            }
        }
        return selected.toArray(new ColumnDef[0]);
    }

    public static int findColumn(ColumnDef[] columns, String name, boolean caseSensitive) {
        for (int i = 0; i < columns.length; i++) {
            if (caseSensitive ? columns[i].getTypeName().equals(name) : columns[i].getTypeName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void trace(DbConnection connection, boolean verbose, LogListener listener, String message) {
        if (verbose && listener != null) {
            listener.log(3, LogCategory.STORAGE.forSource(connection.getLogSource()), () -> message);
        }
    }
}
