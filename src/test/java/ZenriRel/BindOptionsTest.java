package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BindOptionsTest
{
	@Test
	void settingsReadBackByNameWithoutCaseAndWithDefaults()
	{
		BindOptions options = new BindOptions("Salesforce");
		options.setOption("UseDisplayNames", "TRUE");
		options.setOption("MaxThreads", "8");
		options.setOption("usedisplaynames", "off");

		assertEquals("off", options.get("UseDisplayNames"));
		assertEquals(2, options.getNames().size());
		assertFalse(options.getBoolean("UseDisplayNames", true));
		assertEquals(8, options.getInt("maxthreads", 5));
		assertEquals(5, options.getInt("Timeout", 5));
		assertTrue(options.getBoolean("Missing", true));
		assertNull(options.get("Missing"));
	}

	@Test
	void unreadableValuesFallBackToDefaults()
	{
		BindOptions options = new BindOptions("Salesforce");
		options.setOption("MaxThreads", "many");
		options.setOption("RemoveBOMCharacter", "perhaps");

		assertEquals(5, options.getInt("MaxThreads", 5));
		assertTrue(options.getBoolean("RemoveBOMCharacter", true));
		assertFalse(options.getBoolean("RemoveBOMCharacter", false));
	}

	@Test
	void connectionFollowsTheDialectProperty()
	{
		BindOptions options = new BindOptions("Salesforce");
		options.setOption("dialect", "Sqlite");
		Connection2 first = options.getConnection();
		options.setOption("Dialect", "MySQL");

		assertEquals("Sqlite", first.getDialect());
		assertEquals("MySQL", options.getConnection().getDialect());
	}
}
