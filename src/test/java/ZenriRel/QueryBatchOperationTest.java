package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class QueryBatchOperationTest
{
	@Test
	void aPkChunkedQueryJobReturnsTheRowsOfItsCompletedChunk() throws Exception
	{
		try (StandIn salesforce = StandIn.start()) {
			ConnectionContext options = new ConnectionContext("Salesforce");
			options.setProperty("LoginURL", salesforce.loginUrl());
			options.setProperty("User", salesforce.user);
			options.setProperty("Password", salesforce.password);
			ConfigMap inputs = new ConfigMap();
			inputs.put("Query", "SELECT Id, Name, Owner.Username FROM Account WHERE Industry = 'Energy' ORDER BY Name");
			ApiRequest request = new ApiRequest(inputs);
			request.setAttribute("connection", options);

			new QueryBatchOperation().execute(request);

			assertEquals(2, request.rows.size());
			assertEquals("Acme Energy", request.rows.get(0).get("Name"));
			assertEquals("admin@standin.example", request.rows.get(1).get("Owner.Username"));
			assertTrue(request.rows.get(0).get("QueryJobId").startsWith("750"));
		}
	}

	@Test
	void csvResultRowsCarryJobAndBatchIdsAndHeaderNames() throws Exception
	{
		ApiRequest request = new ApiRequest();
		QueryBatchOperation.writeRows(request, "750x", "751y", "\"Id\",\"Name\"\n\"001A\",\"Acme, Inc.\"\r\n\"001B\",\"Say \"\"hi\"\"\"\n");

		assertEquals(2, request.rows.size());
		ConfigMap first = request.rows.get(0);
		assertEquals("750x", first.get("QueryJobId"));
		assertEquals("751y", first.get("QueryBatchId"));
		assertEquals("Acme, Inc.", first.get("Name"));
		assertEquals("Say \"hi\"", request.rows.get(1).get("Name"));
	}

	@Test
	void batchListIsFinishedOnlyWhenNoBatchIsQueuedOrRunning() throws Exception
	{
		String xml = "<batchInfoList xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">"
				+ "<batchInfo><id>b1</id><state>NotProcessed</state></batchInfo>"
				+ "<batchInfo><id>b2</id><state>InProgress</state></batchInfo></batchInfoList>";
		List<Map<String, String>> batches = QueryBatchOperation.records(xml, "batchInfo");
		assertEquals("b2", batches.get(1).get("id"));
		assertFalse(QueryBatchOperation.isFinished(batches));
		batches.get(1).put("state", "Completed");
		assertTrue(QueryBatchOperation.isFinished(batches));
	}

	@Test
	void objectNameComesFromTheFromClause() throws Exception
	{
		assertEquals("Opportunity", QueryBatchOperation.objectName("SELECT Id, Name from Opportunity WHERE Amount > 5"));
		assertThrows(ApiException3.class, () -> QueryBatchOperation.objectName("SELECT 1"));
	}
}
