package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConnectionSettingsTest
{
	@Test
	void tablesAndKeysComeFromTheSalesforceQueryBaseOperationsRunWithTheSettingsAsTheirConnection() throws Exception
	{
		try (StandIn standIn = StandIn.start()) {
			ConnectionSettings settings = new ConnectionSettings("Salesforce");
			settings.setOption("AuthScheme", "Basic");
			settings.setOption("User", standIn.user);
			settings.setOption("Password", standIn.password);
			settings.setOption("LoginURL", standIn.loginUrl());
			Hashtable<String, Class> operations = new Hashtable<String, Class>();
			operations.put("RSSBUS.SALESFORCEADOOPS.LISTTABLES", TableMetadataHandler.class);
			operations.put("RSSBUS.SALESFORCEADOOPS.LISTVIEWS", SalesforceTableCatalog.class);
			operations.put("RSSBUS.SALESFORCEADOOPS.LISTCOLUMNS", SalesforceColumnMetadata.class);
			settings.setOption("MetadataConnection", new ConnectionCore(settings, operations));

			List<String> tables = settings.listTables();

			assertTrue(tables.contains("Account"), tables.toString());
			assertTrue(tables.contains("Product_Line__c"), tables.toString());
			DataRow[] keys = settings.fetchKeys(null, null, "Account");
			assertEquals(1, keys.length);
			assertEquals("Id", keys[0].getValues()[3]);
		}
	}

	public static final class Planner implements StatementFactory2
	{
		private ProviderApi connection;

		public QueryContext2 createStatement(RequestInfo command) { return createQueryStatement(command); }
		public QueryContext2 createBulkStatement(Statement2 statement) { return createQueryStatement(statement.getRequest()); }
		public QueryContext2 createQueryStatement(RequestInfo command)
		{
			return new PushdownPlan("Account".equals(command.getQuery().getSource().getTableName()) && connection.getProperty("User") != null ? Completeness.Complete : Completeness.Partial);
		}
		public void setContext(ProviderApi connection) { this.connection = connection; }
	}

	@Test
	void subqueryCompletenessComesFromThePlannerNamedInTheProviderSettings() throws Exception
	{
		ConnectionSettings settings = new ConnectionSettings("Salesforce");
		settings.setOption("User", "u");
		PropertyStore2 provider = new PropertyStore2();
		settings.setOption("ProviderSettings", provider);
		RequestInfo request = new RequestInfo(SelectQuery.parse("SELECT Id FROM Account"), 1);

		assertEquals(Completeness.None, ((ProviderApi) settings).getConnection().createBulkStatement(new CacheAware(settings, request)).getQuery());
		provider.put(ConnectionProperty.QueryEvaluation, Planner.class);
		assertEquals(Completeness.Complete, ((ProviderApi) settings).getConnection().createBulkStatement(new CacheAware(settings, request)).getQuery());
	}
}
