package ZenriRel;

interface ServerCallback
{
	void reportDevice(byte[] address, String vendor, String product, String serial, boolean[] blockIds);

	void updateDevice(byte[] address, String vendor, String product, String serial, boolean[] blockIds);

	void reportMessage(String message);

	void reportError(ClientException ex, Object target, Object source);
}
