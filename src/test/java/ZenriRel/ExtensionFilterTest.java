package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ExtensionFilterTest
{
	@Test
	void describeGlobalAnswerBecomesOneRowPerSobjectNamedByTableName() throws Exception
	{
		try (StandIn standIn = StandIn.start()) {
			ConnectionContext settings = new ConnectionContext("Salesforce");
			settings.setOption("AuthScheme", "Basic");
			settings.setOption("User", standIn.user);
			settings.setOption("Password", standIn.password);
			settings.setOption("LoginURL", standIn.loginUrl());
			Hashtable<String, Class> operations = new Hashtable<String, Class>();
			operations.put("RSSBUS.SALESFORCEADOOPS.DESCRIBEGLOBAL", ExtensionFilter.class);
			List<RsbItem> rows = new ConnectionCore(settings, operations).invoke("DescribeGlobal", null, null);

			Map<String, RsbItem> byName = new HashMap<String, RsbItem>();
			for (RsbItem row : rows) {
				byName.put(ConnectionCore.value(row, "tablename"), row);
			}
			assertTrue(byName.containsKey("Account"), byName.keySet().toString());
			assertEquals("001", ConnectionCore.value(byName.get("Account"), "keyPrefix"));
			assertEquals("true", ConnectionCore.value(byName.get("Account"), "queryable"));
			assertEquals("true", ConnectionCore.value(byName.get("Product_Line__c"), "custom"));
		}
	}
}
