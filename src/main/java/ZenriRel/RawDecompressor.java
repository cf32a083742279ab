package ZenriRel;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Inflates raw deflate data (no zlib or gzip wrapper), fed in chunks.
class RawDecompressor
{
	private final Inflater inflater = new Inflater(true);

	public void setInput(byte[] data, int offset, int length)
	{
		inflater.setInput(data, offset, length);
	}

	public int decompress(byte[] buffer, int offset, int length)
	{
		try
		{
			return inflater.inflate(buffer, offset, length);
		}
		catch (DataFormatException e)
		{
			throw new ApiException(e, 102, "The compressed data is invalid: " + e.getMessage());
		}
	}

	public int pending()
	{
		if (inflater.finished() || inflater.needsInput())
		{
			return 0;
		}
		return Math.max(1, inflater.getRemaining());
	}
}
