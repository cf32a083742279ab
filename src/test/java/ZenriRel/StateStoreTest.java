package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class StateStoreTest
{
	@Test
	void nullValueOrRemoveForgetsTheKey()
	{
		KeyValueStore store = new StateStore();
		store.put("iterator-1", "state");
		store.put("iterator-2", "other");
		store.put("iterator-1", null);
		store.remove("iterator-2");

		assertNull(((StateStore) store).get("iterator-1"));
		assertEquals(0, ((StateStore) store).values.size());
	}
}
