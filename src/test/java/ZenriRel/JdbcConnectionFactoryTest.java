package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class JdbcConnectionFactoryTest {

	@Test
	void refusesAMissingDriverOrConnectionStringAndReportsAnUnknownUrlAsSqlException() {
		assertEquals("The driver can't be empty.",
				assertThrows(SQLException.class, () -> new JdbcConnectionFactory().createConnection("admin", "", "jdbc:salesforce:", null)).getMessage());
		assertEquals("The connection string can't be empty.",
				assertThrows(SQLException.class, () -> new JdbcConnectionFactory().createConnection("admin", "d", null, null)).getMessage());
		assertThrows(SQLException.class, () -> new JdbcConnectionFactory().createConnection("admin", "d", "jdbc:mysql://127.0.0.1/x", null));
	}
}
