/*
 * Callback interface like LogListener3, minus the verify and log callbacks, that extends
 * ProtocolBase and adds named byte blocks and appending a named variable to a buffer.
 */
package ZenriRel;

public interface LogSink extends ProtocolBase
	{
	void onNotice(String source, int code, String text);
	void onEntry(String name, String value, boolean flag, long size, String detail);
	void onStatus(int code);
	void onError(int code, String text);
	void onWarning(int code, String text);
	void onProgress(int value);
	void onData(int channel, long position, int length, byte[] data);
	void onBytes(String name, byte[] data);
	boolean appendVariable(StringBuffer buffer, String name);
	}
