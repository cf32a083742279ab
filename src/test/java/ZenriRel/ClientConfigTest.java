package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ClientConfigTest
{
	@Test
	void sshSessionStoresSettingsAndRefusesAnEmptyOne()
	{
		SshSession2 session = new SshSession2();
		assertEquals("", session.expandString("ServerAliveInterval=30"));
		assertEquals("30", session.expandString("ServerAliveInterval"));
		ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> session.expandString(" "));
		assertEquals(201, ((ComponentException) e.getCause()).getCode());
	}

	@Test
	void fileWriterStoresSettingsAndRefusesAnEmptyOneOrABadCertificate()
	{
		FileWriterClient client = new FileWriterClient();
		assertEquals("", client.readText("UserAgent=Loader/1.0"));
		assertEquals("Loader/1.0", client.readText("useragent"));
		assertEquals(201, assertThrows(ApiRuntimeException.class, () -> client.readText("")).getCode());
		assertThrows(ApiRuntimeException.class, () -> client.writeText("-----BEGIN CERTIFICATE-----\nnot base64\n-----END CERTIFICATE-----"));
	}
}
