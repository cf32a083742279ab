package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TableMetadataHandlerTest
{
	private static TableMetadataHandler handler()
	{
		TableMetadataHandler handler = new TableMetadataHandler();
		ApiRequest request = new ApiRequest();
		request.setAttribute("connection", new BindOptions("Salesforce"));
		handler.context = request;
		return handler;
	}

	private static ConfigMap sobject(String name, String queryable, String createable, String custom, String keyPrefix)
	{
		ConfigMap row = new ConfigMap();
		row.put("tablename", name);
		row.put("label", name);
		row.put("queryable", queryable);
		row.put("createable", createable);
		row.put("updateable", createable);
		row.put("deletable", createable);
		row.put("custom", custom);
		row.put("keyPrefix", keyPrefix);
		return row;
	}

	@Test
	void systemSuffixesMarkNonStandardTables()
	{
		assertTrue(TableMetadataHandler.isSystemTable("AccountChangeEvent__ChangeEvent"));
		assertTrue(TableMetadataHandler.isSystemTable("Order_Event__e"));
		assertFalse(TableMetadataHandler.isSystemTable("Account"));
	}

	@Test
	void describeGlobalRowsBecomeTablesOrViews() throws Exception
	{
		TableMetadataHandler handler = handler();
		ConfigMap account = sobject("Account", "true", "true", "false", "001");
		ConfigMap setup = sobject("SetupAuditTrail", "true", "false", "false", null);
		ConfigMap hidden = sobject("Hidden", "false", "true", "false", "0XX");
		handler.process(account);
		handler.process(setup);
		handler.process(hidden);

		assertEquals("TABLE", account.get("TableType"));
		assertEquals("true", account.get("IsStandardTable"));
		assertEquals("true", account.get("other:supportsBulk"));
		assertEquals("Account", account.get("internal"));
		assertEquals("VIEW", setup.get("TableType"));
		assertEquals("false", setup.get("other:supportsBulk"));
		assertEquals(null, hidden.get("TableType"));
	}
}
