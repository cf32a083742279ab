package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class DateOptionsTest
{
	@Test
	void currentIsTheZoneOfThisMachine() throws Exception
	{
		assertEquals(TimeZone.getDefault(), DateOptions.getTimeZone("Current"));
	}

	@Test
	void knownZonesAreFoundByTheirId() throws Exception
	{
		assertEquals("America/New_York", DateOptions.getTimeZone("America/New_York").getID());
	}

	@Test
	void unknownZonesAreRefused()
	{
		assertThrows(ApiException3.class, () -> DateOptions.getTimeZone("Nowhere/Zone"));
	}
}
