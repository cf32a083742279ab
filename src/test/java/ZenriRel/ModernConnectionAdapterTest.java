package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ModernConnectionAdapterTest {

	@Test
	void duplicatesShareTheOneSessionSoClosingOneKeepsTheConnectionOpen() throws Exception {
		ConnectionContext settings = new ConnectionContext("Salesforce");
		ConnectionCore core = new ConnectionCore(settings, new Hashtable<String, Class>());
		ModernConnectionAdapter adapter = new ModernConnectionAdapter(settings, core, new RequestLogger());
		MetadataConnection2 duplicate = adapter.duplicate();
		duplicate.closeConnection();
		assertTrue(adapter.isOpen());
		adapter.closeConnection();
		assertFalse(duplicate.isOpen());

		ConnectionCore other = new ConnectionCore(settings, new Hashtable<String, Class>());
		LegacyConnectionAdapter legacy = new LegacyConnectionAdapter(settings, other);
		legacy.duplicate().closeConnection();
		assertTrue(legacy.isOpen());
	}
}
