package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SyncStateTest
{
	@Test
	void derRoundTripKeepsValuesAndHash()
	{
		SyncState state = new SyncState();
		state.store.put("cursor", "01g5000000abcDE-2000");
		state.store.put("page", "3");
		state.hash = new byte[] { 1, 2, (byte) 0xFE };
		XmlWriter writer = new XmlWriter();
		state.writeTo(writer);

		SyncState read = new SyncState();
		read.readFrom(new DerReader(writer.toByteArray()));
		assertEquals(state, read);

		read.hash = new byte[] { 1, 2 };
		assertNotEquals(state, read);
	}
}
