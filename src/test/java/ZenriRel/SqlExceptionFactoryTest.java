package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class SqlExceptionFactoryTest
{
	@Test
	void theErrorCodeAndMessageAreKept()
	{
		SQLException e = new SqlExceptionFactory().create(new ErrorInfo(ErrorCategory.SQL, 42, "Table not found."));
		assertEquals(42, e.getErrorCode());
		assertEquals("Table not found.", e.getMessage());
		assertEquals("HY000", e.getSQLState());
	}
}
