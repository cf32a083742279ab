package ZenriRel;

import java.util.zip.Deflater;

// Raw deflate (no zlib header or trailer) on the JDK's Deflater; the caller writes header and checksum.
class StreamDeflateEngine implements DeflateEngine
{
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private boolean flushing = false;

	@Override
	public void setInput(byte[] data, int offset, int length)
	{
		deflater.setInput(data, offset, length);
	}

	@Override
	public boolean needsInput()
	{
		return deflater.needsInput();
	}

	@Override
	public int deflate(byte[] buffer, int offset, int length)
	{
		if (flushing)
		{
			int written = deflater.deflate(buffer, offset, length, Deflater.SYNC_FLUSH);
			if (written < length)
				flushing = false;
			return written;
		}
		return deflater.deflate(buffer, offset, length);
	}

	@Override
	public void flush()
	{
		flushing = true;
	}

	@Override
	public boolean flushed()
	{
		return !flushing;
	}

	@Override
	public int readRemaining(byte[] buffer, int offset, int length)
	{
		return deflater.deflate(buffer, offset, length, Deflater.SYNC_FLUSH);
	}

	@Override
	public void finish()
	{
		deflater.finish();
	}

	@Override
	public boolean finished()
	{
		return deflater.finished();
	}
}
