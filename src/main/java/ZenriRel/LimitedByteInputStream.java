/*
 * Streams bytes from a bulk query reader's rows while keeping the running total, counted in
 * megabytes, below the limit given to the constructor. reset starts the count again from zero.
 */
package ZenriRel;

import java.io.IOException;

class LimitedByteInputStream
extends ResettableInputStream
{

	private final BulkQueryReader	source;
	private final int					limit;
	private int							read	= 0;

	public LimitedByteInputStream(BulkQueryReader source, int megabytes)
	{
		super();
		this.source = source;
		this.limit = megabytes;
	}

	@Override
	public int read(byte[] dest, int destOffset, int charCount)
	throws IOException
	{
		// reads across chunked bytes until the size limit is reached
		if(dest == null) throw new NullPointerException();
		else if(destOffset < 0 || charCount < 0 || charCount > dest.length - destOffset) throw new IndexOutOfBoundsException();
		else if(charCount == 0) return -1;

		int result = 0;
		try
		{
			// The loop stops when the running total reaches the limit, when the reader has no more
			// rows, or when the next row would take the total to or past the limit.
			while(this.megabytesOf(this.read) < this.limit && charCount - result >= 0 && this.source.hasNext())
			{
				int less = charCount - result;
				byte[] bytes = this.source.nextRow();
				// For example, with a limit of 2, 1.5 MB already read and a 0.6 MB row, the sum is
				// 2.1, which is not below 2. The row is left with the reader and the call ends.
				if(less > 0 && this.megabytesOf(bytes) + this.megabytesOf(this.read) < this.limit)
				{
					final int len = Math.min(bytes.length, less);
					System.arraycopy(bytes, 0, dest, destOffset + result, len);
					result += len;
					this.read += len;
					if(bytes.length == len) this.source.discardBuffer(false); // all the bytes are consumed
					else this.source.replaceTopRow(len); // some bytes remain
				}
				else break;
			}
		}
		catch(Exception ex)
		{
			throw new IOException("Bytes couldn't be read");
		}

		// A call that copied no bytes reports -1, the end-of-stream value.
		return (result > 0 ? result : -1);
	}

	@Override
	public int read()
	throws IOException
	{
		byte[] bytes = new byte[1];

		int charsRead = this.read(bytes, 0, 1);
		if(charsRead != 1) return -1;

		// Masking with 0xff maps the signed byte to 0–255, so a data byte can never be confused
		// with the -1 end marker.
		return (bytes[0] & 0xff);
	}

	@Override
	public void reset()
	{
		this.read = 0;
	}

	private double megabytesOf(byte[] bytes)
	{
		return this.megabytesOf(bytes.length);
	}

	private double megabytesOf(int length)
	{
		return (length / 1024.0 / 1024.0);
	}
}
