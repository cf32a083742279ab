package ZenriRel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

// A JDBC statement: parses the SQL with the tree's parser, prepares it on the connection chain and runs it as a query or as a change.
public class SalesforceStatement implements Statement {
	protected final SalesforceConnection connection;
	protected Statement2 handle;
	private SalesforceResultSet resultSet;
	private int updateCount = -1;
	private int maxRows;
	private int fetchSize;
	private int queryTimeout;
	private boolean closed;

	SalesforceStatement(SalesforceConnection connection) {
		this.connection = connection;
	}

	protected Statement2 prepare(String sql) throws SQLException {
		checkOpen();
		closeHandle();
		try {
			handle = connection.chain.prepareStatement(new RequestInfo(SelectQuery.parse(sql), 1));
			return handle;
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	protected ResultSet query(Statement2 statement, ElementList parameters) throws SQLException {
		try {
			resultSet = new SalesforceResultSet(this, connection.chain.executeQuery(statement, parameters, maxRows));
			updateCount = -1;
			return resultSet;
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	protected boolean run(Statement2 statement) throws SQLException {
		try {
			ExecutionResult result = connection.chain.executeStatement(statement);
			resultSet = result.result == null ? null : new SalesforceResultSet(this, result.result);
			updateCount = result.updateCount;
			return resultSet != null;
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return query(prepare(sql), new ElementList());
	}

	public int executeUpdate(String sql) throws SQLException {
		if (run(prepare(sql))) {
			throw new DriverSQLException("The statement returned rows; use executeQuery.");
		}
		return updateCount;
	}

	public boolean execute(String sql) throws SQLException {
		return run(prepare(sql));
	}

	public ResultSet getResultSet() throws SQLException {
		checkOpen();
		return resultSet;
	}

	public int getUpdateCount() throws SQLException {
		checkOpen();
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
		resultSet = null;
		updateCount = -1;
		return false;
	}

	public void setMaxRows(int max) throws SQLException {
		if (max < 0) {
			throw new DriverSQLException("The maximum row count cannot be negative.");
		}
		maxRows = max;
	}

	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw new DriverSQLException("The fetch size cannot be negative.");
		}
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			connection.chain.setQueryTimeout(seconds);
			queryTimeout = seconds;
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	public void close() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
		closeHandle();
		closed = true;
	}

	private void closeHandle() throws SQLException {
		if (handle != null) {
			try {
				connection.chain.closeStatement(handle);
			} catch (Exception e) {
				throw SalesforceConnection.sqlError(e);
			}
			handle = null;
		}
	}

	public boolean isClosed() throws SQLException {
		return closed;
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

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw new DriverSQLException("The statement is closed.");
		}
		connection.checkOpen();
	}

	public int getMaxFieldSize() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMaxFieldSize"); }
	public void setMaxFieldSize(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setMaxFieldSize"); }
	public void setEscapeProcessing(boolean arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setEscapeProcessing"); }
	public void cancel() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("cancel"); }
	public void setCursorName(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setCursorName"); }
	public void setFetchDirection(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setFetchDirection"); }
	public void addBatch(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("addBatch"); }
	public void clearBatch() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("clearBatch"); }
	public int[] executeBatch() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("executeBatch"); }
	public boolean getMoreResults(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getMoreResults"); }
	public java.sql.ResultSet getGeneratedKeys() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getGeneratedKeys"); }
	public int executeUpdate(java.lang.String arg0, int arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(java.lang.String arg0, int[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(java.lang.String arg0, java.lang.String[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("executeUpdate"); }
	public boolean execute(java.lang.String arg0, int arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("execute"); }
	public boolean execute(java.lang.String arg0, int[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("execute"); }
	public boolean execute(java.lang.String arg0, java.lang.String[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("execute"); }
	public int getResultSetHoldability() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public void setPoolable(boolean arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setPoolable"); }
	public boolean isPoolable() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("isPoolable"); }
	public void closeOnCompletion() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion"); }
	public boolean isCloseOnCompletion() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("isCloseOnCompletion"); }
}
