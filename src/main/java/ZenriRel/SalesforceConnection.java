package ZenriRel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

// A JDBC connection: hands statements, metadata and transaction calls on to the connection chain it opened.
public class SalesforceConnection implements Connection {
	final ConnectionContext settings;
	final MetadataConnection2 chain;
	private boolean autoCommit = true;

	SalesforceConnection(ConnectionContext settings, MetadataConnection2 chain) {
		this.settings = settings;
		this.chain = chain;
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		return new SalesforceStatement(this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		checkCursor(resultSetType, resultSetConcurrency);
		return createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		return new SalesforcePreparedStatement(this, sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkCursor(resultSetType, resultSetConcurrency);
		return prepareStatement(sql);
	}

	private static void checkCursor(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new SQLFeatureNotSupportedException("Only forward-only, read-only result sets are supported.");
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new SalesforceDatabaseMetaData(this);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			chain.setAutoCommit(autoCommit);
			this.autoCommit = autoCommit;
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return autoCommit;
	}

	public void commit() throws SQLException {
		try {
			chain.commit();
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public void rollback() throws SQLException {
		try {
			chain.rollback();
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public void close() throws SQLException {
		try {
			if (chain.isOpen()) {
				chain.closeConnection();
			}
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public boolean isClosed() throws SQLException {
		try {
			return !chain.isOpen();
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public boolean isValid(int timeout) throws SQLException {
		try {
			chain.ping();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getCatalog() throws SQLException {
		return settings.getCatalogName();
	}

	public String getSchema() throws SQLException {
		return settings.getSchemaName();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		if (level != Connection.TRANSACTION_NONE) {
			throw new SQLFeatureNotSupportedException("Transactions are not supported.");
		}
	}

	public int getTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	public void clearWarnings() throws SQLException {
		try {
			chain.clearWarnings();
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkOpen();
		if (readOnly) {
			throw new SQLFeatureNotSupportedException("A read-only connection is not supported.");
		}
	}

	public boolean isReadOnly() throws SQLException {
		checkOpen();
		return false;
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

	static SQLException sqlError(Exception e) {
		if (e instanceof SQLException) {
			return (SQLException) e;
		}
		SQLException error = new DriverSQLException(Strings.getErrorMessage(e));
		error.initCause(e);
		return error;
	}

	void checkOpen() throws SQLException {
		if (isClosed()) {
			throw new DriverSQLException("The connection is closed.");
		}
	}

	public java.sql.CallableStatement prepareCall(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareCall"); }
	public java.lang.String nativeSQL(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("nativeSQL"); }
	public void setCatalog(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setCatalog"); }
	public java.sql.CallableStatement prepareCall(java.lang.String arg0, int arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareCall"); }
	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getTypeMap"); }
	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setTypeMap"); }
	public void setHoldability(int arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setHoldability"); }
	public int getHoldability() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getHoldability"); }
	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setSavepoint"); }
	public java.sql.Savepoint setSavepoint(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setSavepoint"); }
	public void rollback(java.sql.Savepoint arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("rollback"); }
	public void releaseSavepoint(java.sql.Savepoint arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("releaseSavepoint"); }
	public java.sql.Statement createStatement(int arg0, int arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createStatement"); }
	public java.sql.PreparedStatement prepareStatement(java.lang.String arg0, int arg1, int arg2, int arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareStatement"); }
	public java.sql.CallableStatement prepareCall(java.lang.String arg0, int arg1, int arg2, int arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareCall"); }
	public java.sql.PreparedStatement prepareStatement(java.lang.String arg0, int arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareStatement"); }
	public java.sql.PreparedStatement prepareStatement(java.lang.String arg0, int[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareStatement"); }
	public java.sql.PreparedStatement prepareStatement(java.lang.String arg0, java.lang.String[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("prepareStatement"); }
	public java.sql.Clob createClob() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createClob"); }
	public java.sql.Blob createBlob() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createBlob"); }
	public java.sql.NClob createNClob() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createNClob"); }
	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createSQLXML"); }
	public void setClientInfo(java.lang.String arg0, java.lang.String arg1) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException("setClientInfo is not supported.", null); }
	public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException("setClientInfo is not supported.", null); }
	public java.lang.String getClientInfo(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getClientInfo"); }
	public java.util.Properties getClientInfo() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getClientInfo"); }
	public java.sql.Array createArrayOf(java.lang.String arg0, java.lang.Object[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createArrayOf"); }
	public java.sql.Struct createStruct(java.lang.String arg0, java.lang.Object[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("createStruct"); }
	public void setSchema(java.lang.String arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setSchema"); }
	public void abort(java.util.concurrent.Executor arg0) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("abort"); }
	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNetworkTimeout"); }
	public int getNetworkTimeout() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getNetworkTimeout"); }
}
