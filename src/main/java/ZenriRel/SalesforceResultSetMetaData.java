package ZenriRel;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

// The JDBC description of a result's columns, read from their FieldMetadata (the column name is kept as the type name, the SQL type as the length).
public class SalesforceResultSetMetaData implements ResultSetMetaData {
	private final FieldMetadata[] columns;

	SalesforceResultSetMetaData(FieldMetadata[] columns) {
		this.columns = columns;
	}

	static String labelOf(FieldMetadata column) {
		return Strings.isNullOrEmpty(column.getLabel()) ? column.getTypeName() : column.getLabel();
	}

	private FieldMetadata column(int column) throws SQLException {
		if (column < 1 || column > columns.length) {
			throw new DriverSQLException("The column index " + column + " is out of range.");
		}
		return columns[column - 1];
	}

	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	public String getColumnLabel(int column) throws SQLException {
		return labelOf(column(column));
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).getTypeName();
	}

	public int getColumnType(int column) throws SQLException {
		int type = column(column).getLength();
		return type == SoapTypes.UNKNOWN ? Types.VARCHAR : type;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return SoapTypes.typeName(getColumnType(column));
	}

	public String getColumnClassName(int column) throws SQLException {
		switch (getColumnType(column)) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return Integer.class.getName();
			case Types.BIGINT:
				return Long.class.getName();
			case Types.DOUBLE:
			case Types.FLOAT:
				return Double.class.getName();
			case Types.DECIMAL:
			case Types.NUMERIC:
				return java.math.BigDecimal.class.getName();
			case Types.BOOLEAN:
			case Types.BIT:
				return Boolean.class.getName();
			case Types.TIMESTAMP:
				return java.sql.Timestamp.class.getName();
			case Types.DATE:
				return java.sql.Date.class.getName();
			case Types.TIME:
				return java.sql.Time.class.getName();
			default:
				return String.class.getName();
		}
	}

	public int getPrecision(int column) throws SQLException {
		return column(column).getMaxLength();
	}

	public int getScale(int column) throws SQLException {
		return column(column).getDisplaySize();
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).getMaxLength();
	}

	public int isNullable(int column) throws SQLException {
		return column(column).isNillable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return Strings.toBoolean(column(column).resolve("IsAutoIncrement"), false);
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).isCaseSensitive();
	}

	public boolean isSearchable(int column) throws SQLException {
		return column(column).isFilterable();
	}

	public boolean isCurrency(int column) throws SQLException {
		return Strings.toBoolean(column(column).resolve("iscurrency"), false);
	}

	public boolean isSigned(int column) throws SQLException {
		return !getColumnClassName(column).equals(String.class.getName()) && !getColumnClassName(column).equals(Boolean.class.getName());
	}

	public boolean isReadOnly(int column) throws SQLException {
		return !column(column).isUpdateable();
	}

	public boolean isWritable(int column) throws SQLException {
		return column(column).isUpdateable();
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return column(column).isUpdateable();
	}

	public String getTableName(int column) throws SQLException {
		return column(column).getPath();
	}

	public String getSchemaName(int column) throws SQLException {
		return column(column).getLabel();
	}

	public String getCatalogName(int column) throws SQLException {
		return column(column).getName();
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
}
