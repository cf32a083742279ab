package ZenriRel;

// Bytes that go out as one request body: set from part of an array, read back whole.
public class DataSource
{
	private byte[] data = new byte[0];

	public void set(byte[] bytes, int offset, int length)
	{
		data = new byte[length];
		System.arraycopy(bytes, offset, data, 0, length);
	}

	public void clear()
	{
		data = new byte[0];
	}

	public int getLength()
	{
		return data.length;
	}

	public byte[] getBytes()
	{
		return data;
	}
}
