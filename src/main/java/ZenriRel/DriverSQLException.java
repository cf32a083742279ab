/*
 * SQLException whose shorter constructors default the SQL state to "HY000" and the vendor code to
 * 0.
 */
package ZenriRel;

import java.sql.SQLException;

public class DriverSQLException extends SQLException {
	public DriverSQLException(String message) {
		this(message, 0);
	}

	public DriverSQLException(String message, int code) {
		this(message, "HY000", code);
	}

	public DriverSQLException(String message, String sqlState, int code) {
		super(message, sqlState, code);
	}
}
