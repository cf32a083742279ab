package ZenriRel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads the bytes of one archive entry out of the archive stream; closing it leaves the archive stream open.
public class EntryInputStream extends FilterInputStream
{
	private long remaining;

	public EntryInputStream(InputStream archive, long length)
	{
		super(archive);
		this.remaining = length;
	}

	@Override
	public int read() throws IOException
	{
		if (remaining <= 0)
			return -1;
		int b = super.read();
		if (b >= 0)
			remaining--;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (remaining <= 0)
			return -1;
		int n = super.read(b, off, (int) Math.min(len, remaining));
		if (n > 0)
			remaining -= n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (remaining <= 0)
			return 0;
		long s = super.skip(Math.min(n, remaining));
		if (s > 0)
			remaining -= s;
		return s;
	}

	@Override
	public int available() throws IOException
	{
		return (int) Math.min(super.available(), remaining);
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public void close()
	{
	}
}
