package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StandardQueryExecutorTest
{
	@Test
	void aBulkV2QueryJobIsReadPageByPageIntoRows() throws Exception
	{
		try (StandIn salesforce = StandIn.start()) {
			ConnectionContext options = new ConnectionContext("Salesforce");
			options.setProperty("LoginURL", salesforce.loginUrl());
			options.setProperty("User", salesforce.user);
			options.setProperty("Password", salesforce.password);
			ConfigMap inputs = new ConfigMap();
			inputs.put("query", "SELECT Id, Name FROM Account WHERE Industry = 'Energy' ORDER BY Name");
			ApiRequest request = new ApiRequest(inputs);
			request.setAttribute("connection", options);
			request.setAttribute("query", SalesforceHelper.parseQuery("SELECT Id, Name FROM Account WHERE Industry = 'Energy'"));
			SalesforceSessionLogin.login(request, request.getConfig());

			new StandardQueryExecutor().execute(request);

			assertEquals(2, request.rows.size());
			assertEquals("Acme Energy", request.rows.get(0).get("Name"));
			assertEquals(18, request.rows.get(1).get("Id").length());
		}
	}
}
