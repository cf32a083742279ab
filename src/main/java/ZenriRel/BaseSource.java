package ZenriRel;

// Callbacks a component raises while it works: status, messages, transfer progress, log records and data.
public interface BaseSource
{
	void onStatus(int status);

	void onMessage(int status, String content);

	void setFlags(int transferred, int total, boolean[] noThrow);

	void onPair(String name, String value);

	void onEvent(int id, String name, String detail);

	void logRecord(int id, String name, String element, long thread, String type, String event, String status);

	void onMetric(int code, long thread, long data, int errno);

	void onBlob(byte[] data, String page, String description, String type, boolean[] cancel);

	void onText(String text);

	void onCode(int errno);

	void onData(int type, long code, int errno, byte[] data);
}
