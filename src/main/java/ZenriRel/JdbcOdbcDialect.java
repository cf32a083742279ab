/*
 * Driver settings for the JDBC-ODBC bridge: bracket-quoted identifiers, schemas without catalogs,
 * and no OFFSET. Timestamps before 1753 are rejected on conversion, or become null in lenient
 * mode. SELECT generation clears the start expression on a cloned query before building the SQL.
 */
package ZenriRel;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Driver information for the JDBC-ODBC bridge.
 */
class JdbcOdbcDialect extends DriverInfo {

	@Override
	public String getDriverClassName() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	@Override
	public String getEscapeFormat() {
		// With %s as the placeholder, an identifier such as name is written as [name].
		return "[%s]";
	}

	@Override
	public DriverInfo copy() {
		return new JdbcOdbcDialect();
	}

	@Override
	public Object convertValue(Object value, int columnType) throws SQLException {
		if (value instanceof Timestamp) {
			// Timestamps before the year 1753 are out of range.
			Calendar target = Calendar.getInstance();
			target.clear();
			target.setTimeInMillis(((Timestamp) value).getTime());
			// The year is read from a Calendar that was cleared first and then set from the
			// timestamp's milliseconds.
			int year = target.get(Calendar.YEAR);
			if (year < 1753) {
				if (this.isLenient()) {
					value = null;
				} else {
					throw new DriverSQLException(
						Messages.format("Value [{0}] does not fall within the expected range,", value.toString()));
				}
			}
		}
		return value;
	}

	@Override
	public boolean supportsCatalogs() {
		return false;
	}
	
	@Override
	public boolean supportsSchemas() {
		return true;
	}
	
	@Override
	public boolean supportsOffset() {
		return false;
	}
	
	@Override
	public String buildSelectSql(SelectQuery query) throws Exception {
		SelectQuery copy = (SelectQuery) query.clone();
		// The start expression is cleared before building because supportsOffset reports false.
		copy.getSelect().setStartExpr(null);
		return SelectSqlBuilder.build(copy, getDialectName(), getQueryBuilder());
	}
}
