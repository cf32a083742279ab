package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class RequestInfoTest
{
	@Test
	void headersAreReplacedWithoutRegardToCaseAndRemovedByNull()
	{
		RequestInfo request = new RequestInfo(new PropertyMap(), null);
		request.setHeader("content-type", "text/csv");
		request.setContentType("application/json");
		request.setKey("text/csv");
		request.setAuthorization("Bearer abc");
		request.setAuthorization(null);

		assertEquals(2, request.getHeaders().size());
		assertEquals("application/json", request.getHeader("CONTENT-TYPE"));
		assertEquals("text/csv", request.getHeader("Accept"));
		assertNull(request.getHeader("Authorization"));
	}

	@Test
	void parsedStatementIsHandedOutAsSelectQuery()
	{
		ParsedStatement drop = new ParsedStatement("DROP TABLE t", null, QueryType.UNKNOWN);
		RequestInfo command = new RequestInfo(drop, 1);
		SelectQuery select = new SelectQuery("SELECT 1", null, QueryType.SELECT);
		RequestInfo other = new RequestInfo(select, 2);

		assertEquals("DROP TABLE t", command.getQuery().getText());
		assertEquals(QueryType.UNKNOWN, command.getHandler().getType());
		assertSame(select, other.getQuery());
		assertNotEquals(command.getId(), other.getId());
	}
}
