/*
 * Callback interface of ten methods for events, records, codes, messages, warnings, text, counts
 * and raw data blocks; implementers must supply all of them, since none has a default.
 */
package ZenriRel;

public interface QueryListener2
{

	public void onEvent(String group, int event, String message);

	public void onRecord(String key, String name, boolean status, long id, String ref);

	public void onCode(int code);

	public void onCodeMessage(int code, String message);

	public void onData(String mime, byte[] data);

	public void onWarning(int code, String message);

	public void onBlock(byte[] data, String contentIdentifier, String type, String meta, boolean[] flags);

	public void onText(String text);

	public void onCount(int count);

	public void onBinary(int id, long size, int version, byte[] data);

}
