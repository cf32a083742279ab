package ZenriRel;

// Input bytes not yet consumed, read in pieces.
public class InputBuffer
{
	private final byte[] data;
	private int position;
	private final int end;

	public InputBuffer(byte[] data, int offset, int length)
	{
		this.data = data;
		this.position = offset;
		this.end = offset + length;
	}

	public int available()
	{
		return end - position;
	}

	public int read(byte[] target, int offset, int count)
	{
		int n = Math.min(count, available());
		System.arraycopy(data, position, target, offset, n);
		position += n;
		return n;
	}
}
