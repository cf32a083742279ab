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
        connection.executeUpdate("DROP TABLE " + table.toSqlString('\0', '\0'));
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
            int type = columns[i].getDataType();
            sql.append(i > 0 ? ", " : "").append(connection.quote(columns[i].getTypeName())).append(' ').append(connection.getTypeName(type));
            boolean sized = type == java.sql.Types.CHAR || type == java.sql.Types.VARCHAR || type == java.sql.Types.NCHAR
                    || type == java.sql.Types.NVARCHAR || type == java.sql.Types.BINARY || type == java.sql.Types.VARBINARY;
            if (sized && columns[i].getMaxLength() > 0) {
                sql.append('(').append(columns[i].getMaxLength()).append(')');
            }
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
            result[i] = new ColumnDef(connection.foldCase(columns[i].getTypeName()), columns[i].getDataType(), columns[i].getMaxLength());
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

    private static void trace(DbConnection connection, boolean verbose, LogListener listener, String message) {
        if (verbose && listener != null) {
            listener.log(3, LogCategory.STORAGE.forSource(connection.getLogSource()), () -> message);
        }
    }
}
