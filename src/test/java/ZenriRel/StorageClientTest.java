package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StorageClientTest {
	@Test
	void badValuesAreRejected() {
		StorageClient client = new StorageClient();
		assertThrows(ApiRuntimeException.class, () -> client.setProviderByName("NOPE"));
		assertThrows(ApiRuntimeException.class, () -> client.setTimeout(-1));
		assertThrows(ApiRuntimeException.class, () -> client.setProxyPort(70000));
		assertThrows(ApiRuntimeException.class, () -> client.convertValue("NoSuchSetting"));
	}

	@Test
	void proxyPolicyByNameSetsTheProxyPolicy() {
		StorageClient client = new StorageClient();
		client.setProxyPolicyByName("NEVER");
		assertEquals("2", client.convertValue("ProxyPolicy"));
	}
}
