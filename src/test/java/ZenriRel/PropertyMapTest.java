package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class PropertyMapTest
{
	@Test
	void namesHoldSeveralValuesInOrder()
	{
		PropertyMap map = new PropertyMap();
		map.add("errors.statuscode", "E1");
		map.add("Errors.StatusCode", "E2");
		map.putAt("errors.message", "second", 1);

		assertEquals(2, map.count("ERRORS.STATUSCODE"));
		assertEquals("E2", map.getValueAt("errors.statuscode", 1));
		assertNull(map.getValueAt("errors.message", 0));
		assertEquals("second", map.getValueAt("errors.message", 1));
		assertEquals(List.of("errors.statuscode", "errors.message"), map.keys());

		map.put("errors.statuscode", "only");
		assertEquals(1, map.count("errors.statuscode"));
		map.remove("*");
		assertEquals(0, map.keys().size());
	}

	@Test
	void positionalRowIsReadThroughColumnIndex()
	{
		HashMap<String, Integer> columns = new HashMap<>();
		columns.put("Id", 0);
		columns.put("Name", 1);
		Vector<String> row = new Vector<>(List.of("001", "Acme"));
		PropertyMap map = new PropertyMap();
		map.setColumnIndex(columns);
		map.setValues(row);

		assertEquals("Acme", map.get("Name"));
		assertEquals(1, map.count("Id"));
		assertNull(map.get("Missing"));
		map.put("Name", "Override");
		assertEquals("Override", map.get("Name"));
	}
}
