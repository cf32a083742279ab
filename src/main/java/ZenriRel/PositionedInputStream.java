package ZenriRel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// An input stream that knows how many bytes have been read from it.
public class PositionedInputStream extends FilterInputStream
{
	private long position = 0L;

	public PositionedInputStream(InputStream in)
	{
		super(in);
	}

	public long getPosition()
	{
		return position;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0)
			position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long skipped = super.skip(n);
		position += skipped;
		return skipped;
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}
}
