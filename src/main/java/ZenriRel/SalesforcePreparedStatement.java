package ZenriRel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

// A JDBC prepared statement: the SQL is parsed and prepared once; its parameters (@p1, @p2, ... in the parsed query) go with each run.
public class SalesforcePreparedStatement extends SalesforceStatement implements PreparedStatement {
	private final Statement2 prepared;
	private final ElementList parameters = new ElementList();

	SalesforcePreparedStatement(SalesforceConnection connection, String sql) throws SQLException {
		super(connection);
		prepared = prepare(sql);
	}

	private void set(int index, Object value) throws SQLException {
		checkOpen();
		if (index < 1) {
			throw new DriverSQLException("Parameter indexes start at 1.");
		}
		while (parameters.size() < index) {
			parameters.add(new Parameter("@p" + (parameters.size() + 1), null));
		}
		parameters.get(index - 1).setObject(value);
	}

	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		bind();
		return query(prepared, parameters);
	}

	private void bind() throws SQLException {
		try {
			Statement3.bindArguments(((CacheAware) prepared).getRequestInfo().getHandler(), parameters);
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	public int executeUpdate() throws SQLException {
		if (execute()) {
			throw new DriverSQLException("The statement returned rows; use executeQuery.");
		}
		return getUpdateCount();
	}

	public boolean execute() throws SQLException {
		checkOpen();
		bind();
		SelectQuery query = ((CacheAware) prepared).getRequestInfo().getHandler();
		if (query != null && query.isQueryCall()) {
			query(prepared, parameters);
			return true;
		}
		return run(prepared);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		throw new DriverSQLException("A prepared statement runs the SQL it was prepared with.");
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		throw new DriverSQLException("A prepared statement runs the SQL it was prepared with.");
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		throw new DriverSQLException("A prepared statement runs the SQL it was prepared with.");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		ResultSet result = getResultSet();
		return result == null ? null : result.getMetaData();
	}

	public void clearParameters() throws SQLException {
		parameters.clear();
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		set(parameterIndex, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		set(parameterIndex, x);
	}

	public void setBytes(int arg0, byte[] arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBytes"); }
	public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setUnicodeStream"); }
	public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream"); }
	public void addBatch() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("addBatch"); }
	public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setRef(int arg0, java.sql.Ref arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setRef"); }
	public void setBlob(int arg0, java.sql.Blob arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBlob"); }
	public void setClob(int arg0, java.sql.Clob arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setClob"); }
	public void setArray(int arg0, java.sql.Array arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setArray"); }
	public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setDate"); }
	public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setTime"); }
	public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setTimestamp"); }
	public void setNull(int arg0, int arg1, java.lang.String arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNull"); }
	public void setURL(int arg0, java.net.URL arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setURL"); }
	public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("getParameterMetaData"); }
	public void setRowId(int arg0, java.sql.RowId arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setRowId"); }
	public void setNString(int arg0, java.lang.String arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNString"); }
	public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(int arg0, java.sql.NClob arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNClob"); }
	public void setClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setClob"); }
	public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBlob"); }
	public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNClob"); }
	public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setSQLXML"); }
	public void setObject(int arg0, java.lang.Object arg1, int arg2, int arg3) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setObject"); }
	public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setAsciiStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBinaryStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setNCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setClob"); }
	public void setBlob(int arg0, java.io.InputStream arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setBlob"); }
	public void setNClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException { throw new java.sql.SQLFeatureNotSupportedException("setNClob"); }
}
