/*
 * Writer contract for strings and byte arrays, in plain, positioned and named variants.
 */
package ZenriRel;

public abstract interface ByteStringWriter extends Writer2
{
	public abstract void writeString(int index, String value);

	public abstract void writeStringAt(int index, String value);

	public abstract void writeNamedString(int index, String value);

	public abstract void writeBytes(byte[] data);

	public abstract void writeBytesAt(byte[] data);
}
