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
        if (transactional && !connection.isAutoCommit()) {
            connection.commit();
            trace(connection, verbose, listener, "Commit transaction.");
        }
    }

    public static void rollback(DbConnection connection, boolean transactional, boolean verbose, LogListener listener, Exception cause) throws Exception {
        if (transactional && !connection.isAutoCommit()) {
            connection.rollback();
            trace(connection, verbose, listener, "Rollback transaction. Error: " + Strings.getErrorMessage(cause));
        }
    }

    public static void restoreAutoCommit(DbConnection connection, boolean autoCommit) throws Exception {
        if (connection.isAutoCommit() != autoCommit) {
            connection.setAutoCommit(autoCommit);
        }
    }

    public static void dropTable(DbConnection connection, SqlIdentifier table) throws Exception {
        connection.executeUpdate("DROP TABLE " + table.toSqlString());
    }

    private static void trace(DbConnection connection, boolean verbose, LogListener listener, String message) {
        if (verbose && listener != null) {
            listener.log(3, LogCategory.STORAGE.forSource(connection.getLogSource()), () -> message);
        }
    }
}
