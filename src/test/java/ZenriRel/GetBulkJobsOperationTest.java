package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GetBulkJobsOperationTest
{
	private static final String JOBS = "{\"done\":true,\"records\":["
			+ "{\"id\":\"750A\",\"operation\":\"insert\",\"object\":\"Account\",\"state\":\"JobComplete\",\"jobType\":\"V2Ingest\",\"apiVersion\":67.0},"
			+ "{\"id\":\"750B\",\"operation\":\"query\",\"object\":\"Contact\",\"state\":\"Closed\",\"jobType\":\"Classic\",\"apiVersion\":40.0}]}";

	private static ApiRequest write(ConfigMap filters) throws Exception
	{
		JsonReader reader = new JsonReader();
		reader.setText(JOBS);
		reader.parse();
		ApiRequest request = new ApiRequest();
		GetBulkJobsOperation.writeJobs(request, filters, reader);
		return request;
	}

	@Test
	void bothJobListsArePagedThroughAndFiltered() throws Exception
	{
		try (StandIn salesforce = StandIn.start()) {
			ConnectionContext connection = new ConnectionContext("Salesforce");
			connection.setProperty("LoginURL", salesforce.loginUrl());
			connection.setProperty("User", salesforce.user);
			connection.setProperty("Password", salesforce.password);
			String[][] jobs = { { "salesforceCreateJob", "Account" }, { "salesforceCreateJob", "Contact" }, { "salesforceCreateJob", "Lead" },
					{ "salesforceCreateJobV2", null } };
			for (String[] job : jobs) {
				ConfigMap inputs = new ConfigMap();
				inputs.put("operationname", job[0]);
				inputs.put("Action", job[1] == null ? "query" : "insert");
				inputs.put("ObjectName", job[1]);
				inputs.put("Query", "SELECT Id FROM Opportunity");
				ApiRequest create = new ApiRequest(inputs);
				create.setAttribute("connection", connection);
				create.execute(new SalesforceExecuteOperation(), new ConfigMap(inputs));
			}
			ApiRequest all = new ApiRequest(new ConfigMap());
			all.setAttribute("connection", connection);
			new GetBulkJobsOperation().execute(all);
			assertEquals(4, all.rows.size());
			assertEquals("Lead", all.rows.get(2).get("ObjectName"));
			assertEquals("V2", all.rows.get(3).get("BulkApiVersion"));

			ConfigMap filter = new ConfigMap();
			filter.put("OperationCategory", "QUERY");
			ApiRequest queries = new ApiRequest(filter);
			queries.setAttribute("connection", connection);
			new GetBulkJobsOperation().execute(queries);
			assertEquals(1, queries.rows.size());
			assertEquals("Opportunity", queries.rows.get(0).get("ObjectName"));
		}
	}

	@Test
	void jobsGetTheirApiVersionAndCategoryFromJobTypeAndOperation() throws Exception
	{
		ApiRequest request = write(new ConfigMap());
		assertEquals(2, request.rows.size());
		assertEquals("V2", request.rows.get(0).get("BulkApiVersion"));
		assertEquals("INGEST", request.rows.get(0).get("OperationCategory"));
		assertEquals("Account", request.rows.get(0).get("ObjectName"));
		assertEquals("V1", request.rows.get(1).get("BulkApiVersion"));
		assertEquals("QUERY", request.rows.get(1).get("OperationCategory"));
		assertEquals("750B", request.rows.get(1).get("JobId"));
	}

	@Test
	void filtersOnComputedColumnsDropOtherJobs() throws Exception
	{
		ConfigMap filters = new ConfigMap();
		filters.put("BulkApiVersion", "v1");
		ApiRequest request = write(filters);
		assertEquals(1, request.rows.size());
		assertEquals("Contact", request.rows.get(0).get("ObjectName"));
	}
}
