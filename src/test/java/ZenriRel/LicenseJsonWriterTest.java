package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LicenseJsonWriterTest
{
	@Test
	void withoutALicenceOnlyInactiveIsReported()
	{
		assertEquals("{\n  \"active\": false\n}", LicenseJsonWriter.toJson());
	}
}
