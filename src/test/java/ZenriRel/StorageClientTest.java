package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StorageClientTest {
	@Test
	void settingsAreReadAndSetByName() {
		StorageClient client = new StorageClient();
		assertEquals("us-east-1", client.convertValue("Region"));
		assertEquals("60", client.convertValue("Timeout"));
		client.setProviderByName("wasabi");
		assertEquals("3", client.convertValue("Provider"));
		client.setProxyTypeByName("SOCKS5");
		assertEquals("3", client.convertValue("ProxyType"));
		assertEquals("", client.convertValue("Endpoint=http://127.0.0.1:9000"));
		assertEquals("http://127.0.0.1:9000", client.convertValue("endpoint"));
	}

	@Test
	void badValuesAreRejected() {
		StorageClient client = new StorageClient();
		assertThrows(ApiRuntimeException.class, () -> client.setProviderByName("NOPE"));
		assertThrows(ApiRuntimeException.class, () -> client.setTimeout(-1));
		assertThrows(ApiRuntimeException.class, () -> client.setProxyPort(70000));
		assertThrows(ApiRuntimeException.class, () -> client.convertValue("NoSuchSetting"));
	}
}
