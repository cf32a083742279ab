package ZenriRel;

// Collects input until the number of bytes the subclass expects is there, then hands it to process().
abstract class ChunkParser
{
	private byte[] pending = new byte[0];
	private int filled = 0;

	protected void expect(int count)
	{
		pending = new byte[count];
		filled = 0;
	}

	public abstract void process(byte[] data, int offset, int length);

	public int parse(byte[] data, int offset, int length)
	{
		int taken = 0;
		while (taken < length && pending.length > 0)
		{
			int n = Math.min(pending.length - filled, length - taken);
			System.arraycopy(data, offset + taken, pending, filled, n);
			filled += n;
			taken += n;
			if (filled == pending.length)
			{
				byte[] chunk = pending;
				pending = new byte[0];
				filled = 0;
				process(chunk, 0, chunk.length);
			}
		}
		return taken;
	}
}
