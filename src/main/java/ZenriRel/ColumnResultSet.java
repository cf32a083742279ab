package ZenriRel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

// A JDBC result read by column name, giving a default where the result has no such column or the value is NULL.
public class ColumnResultSet implements AutoCloseable {
	private final Statement statement;
	private final ResultSet rs;
	private final Set<String> labels = new HashSet<String>();

	public ColumnResultSet(Statement statement, ResultSet rs) throws SQLException {
		this.statement = statement;
		this.rs = rs;
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			labels.add(meta.getColumnLabel(i).toUpperCase());
		}
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(String column, String defaultValue) throws SQLException {
		if (!labels.contains(column.toUpperCase())) {
			return defaultValue;
		}
		String value = rs.getString(column);
		return value == null ? defaultValue : value;
	}

	public int getInt(String column, int defaultValue) throws SQLException {
		if (!labels.contains(column.toUpperCase())) {
			return defaultValue;
		}
		int value = rs.getInt(column);
		return rs.wasNull() ? defaultValue : value;
	}

	public boolean getBoolean(String column, boolean defaultValue) throws SQLException {
		if (!labels.contains(column.toUpperCase())) {
			return defaultValue;
		}
		boolean value = rs.getBoolean(column);
		return rs.wasNull() ? defaultValue : value;
	}

	@Override
	public void close() throws SQLException {
		try {
			rs.close();
		} finally {
			statement.close();
		}
	}
}
