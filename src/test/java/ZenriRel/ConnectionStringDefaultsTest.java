package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConnectionStringDefaultsTest
{
	@Test
	void givenSettingsOverrideDefaultsAndEmptyOnesAreDropped() throws Exception
	{
		List<String> parts = Arrays.asList(ConnectionStringDefaults.buildConnectionString(
				"User=bob; Timeout=\"30\"; UseSandbox=true").split(";"));
		assertTrue(parts.contains("user=bob"));
		assertTrue(parts.contains("timeout=30"));
		assertTrue(parts.contains("usesandbox=true"));
		assertTrue(parts.contains("apiversion=67.0"));
		assertFalse(parts.contains("views="));
	}

	@Test
	void malformedConnectionStringIsRejected()
	{
		assertThrows(ApiException.class, () -> ConnectionStringDefaults.buildConnectionString("=x;User=bob"));
	}

	@Test
	void aTrailingSeparatorAndBlankAfterTheLastSettingAreIgnored() throws Exception
	{
		List<String> parts = Arrays.asList(ConnectionStringDefaults.buildConnectionString("User=bob;Timeout=30;; ").split(";"));
		assertTrue(parts.contains("user=bob"));
		assertTrue(parts.contains("timeout=30"));
	}
}
