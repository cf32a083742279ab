package ZenriRel;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Inflates zlib or raw deflate data on the JDK's Inflater and gives back the input it did not use.
class ZlibInflater
{
	private Inflater inflater = null;
	private boolean raw = false;
	private byte[] input = new byte[0];
	private int inputEnd = 0;

	public void setRaw(boolean raw)
	{
		if (inflater == null)
			this.raw = raw;
	}

	public void setInput(byte[] data, int offset, int length)
	{
		if (inflater == null)
			inflater = new Inflater(raw);
		input = data;
		inputEnd = offset + length;
		inflater.setInput(data, offset, length);
	}

	public int inflate(byte[] buffer, int offset, int length) throws DataFormatException
	{
		if (inflater == null)
			return 0;
		return inflater.inflate(buffer, offset, length);
	}

	public boolean needsInput()
	{
		return inflater == null || inflater.needsInput();
	}

	public boolean needsDictionary()
	{
		return inflater != null && inflater.needsDictionary();
	}

	public boolean finished()
	{
		return inflater != null && inflater.finished();
	}

	public byte[] getRemainingInput()
	{
		if (inflater == null)
			return new byte[0];
		int remaining = inflater.getRemaining();
		return Arrays.copyOfRange(input, inputEnd - remaining, inputEnd);
	}

	public void end()
	{
		if (inflater != null)
			inflater.end();
	}
}
