package ZenriRel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.Checksum;
import java.util.zip.DataFormatException;

// Inflates a compressed stream; counts the compressed bytes read, checksums the output, and lets subclasses read the trailer.
public class InflaterInputReader extends InputStream
{
	protected InputStream input;
	protected ZlibInflater inflater;
	protected Checksum checksum = null;
	protected long bytesRead = 0L;
	protected long expectedCrc = 0L;
	protected boolean closeInput = true;
	protected boolean closed = false;
	private boolean rawMode = false;
	private boolean finished = false;
	private final byte[] buffer;
	private final byte[] single = new byte[1];

	public InflaterInputReader(InputStream in, ZlibInflater inflater, int bufferSize)
	{
		this.input = in;
		this.inflater = inflater;
		this.buffer = new byte[bufferSize];
	}

	public void setRawMode(boolean raw)
	{
		this.rawMode = raw;
		inflater.setRaw(raw);
	}

	@Override
	public int read() throws IOException
	{
		return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (closed)
			throw new IOException("Stream closed.");
		if (len == 0)
			return 0;
		while (!finished)
		{
			int n;
			try
			{
				n = inflater.inflate(b, off, len);
			}
			catch (DataFormatException e)
			{
				throw new ApiException(e, 101, "Error decoding compressed data.");
			}
			if (n > 0)
			{
				if (checksum != null)
					checksum.update(b, off, n);
				return n;
			}
			if (inflater.finished())
			{
				finishMember();
			}
			else if (inflater.needsDictionary())
			{
				throw new ApiException(101, "Error decoding compressed data.");
			}
			else if (inflater.needsInput())
			{
				int count = input.read(buffer, 0, buffer.length);
				if (count == -1)
					throw new EOFException("Unexpected end of compressed data.");
				bytesRead += count;
				inflater.setRaw(rawMode);
				inflater.setInput(buffer, 0, count);
			}
		}
		return -1;
	}

	private void finishMember() throws IOException
	{
		byte[] remaining = inflater.getRemainingInput();
		if (remaining.length > 0 && input instanceof PushbackInputStream)
		{
			((PushbackInputStream) input).unread(remaining, 0, remaining.length);
			bytesRead -= remaining.length;
		}
		inflater.end();
		inflater = new ZlibInflater();
		inflater.setRaw(rawMode);
		finished = true;
		readTrailer();
	}

	protected void readTrailer() throws IOException
	{
	}

	protected int readByte() throws IOException
	{
		int b = input.read();
		if (b == -1)
			throw new EOFException("Unexpected end of input.");
		bytesRead++;
		return b & 0xFF;
	}

	protected int readInt() throws IOException
	{
		return bytesToInt(readBytes(4), 0, 4);
	}

	protected byte[] readBytes(int count) throws IOException
	{
		byte[] data = new byte[count];
		int done = 0;
		while (done < count)
		{
			int n = input.read(data, done, count - done);
			if (n == -1)
				throw new EOFException("Unexpected end of input.");
			done += n;
		}
		bytesRead += count;
		return data;
	}

	protected static int bytesToInt(byte[] data, int offset, int length)
	{
		int value = 0;
		for (int i = length - 1; i >= 0; i--)
			value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
			return;
		inflater.end();
		if (closeInput)
			input.close();
		closed = true;
	}
}
