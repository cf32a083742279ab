/*
 * Callback interface for receiving parsed items: plain and typed values, options, defaults,
 * attributes, name/value pairs, status codes, messages, full records and a reset signal. Most
 * items are qualified by a scope name, and some also by an owner.
 */
package ZenriRel;

public interface EventSink2
{
	public abstract void onTypedValue(String scope, String name, int type, String value);

	public abstract void onValue(String scope, String name, String value);

	public abstract void onReset();

	public abstract void onTypedOption(String scope, String name, int type, String value);

	public abstract void onStatus(int code, String message);

	public abstract void onPair(String name, String value);

	public abstract void onAttribute(String scope, String owner, String name, String value);

	public abstract void onOption(String scope, String name, String value);

	public abstract void onDefault(String scope, String name, String value);

	public abstract void onMessage(String message);

	public abstract void onOwnerOption(String scope, String owner, String name, String value);

	/**
	 * Carries all details of one entry in a single call, including both a numeric type and a type
	 * name plus an integer flags value.
	 */
	public abstract void onRecord(int index, String name, int type, String typeName, String scope, String owner, String value, int flags);
}
