package ZenriRel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

// The destination database of a data transfer: a JDBC connection and the name its log lines carry.
public class DbConnection {
    private final Connection connection;
    private final String logSource;

    public DbConnection(Connection connection, String logSource) {
        this.connection = connection;
        this.logSource = logSource;
    }

    public String getLogSource() {
        return logSource;
    }

    public boolean isAutoCommit() throws SQLException {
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
}
