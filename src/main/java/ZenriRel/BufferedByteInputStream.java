package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers access to an inputStream.
 */
class BufferedByteInputStream extends InputStream
{
	/**
	 * The underlying input steam.
	 */
	private InputStream source = null;
	/**
	 * Temporary buffer.
	 */
	private byte[] buffer = new byte[65536];
	/**
	 * Available bytes from last read.
	 */
	private int bufferLength = 0;
	/**
	 * Position in buffer.
	 */
	private int bufferPos = 0;

	/**
	 * Constructor.
	 */
	public BufferedByteInputStream(final InputStream is) {
		this.source = is;
	}

	/**
	 * Returns true if there is still data in the buffer.
	 *
	 * @return has data in buffer
	 */
	public boolean hasBufferedData()
			throws IOException
	{
		// check if buffer needs loading
		if (this.bufferPos >= this.bufferLength) {
			// Refill only once the buffer is used up. At end of stream the source returns -1,
			// which is kept as bufferLength so the check below is false.
			this.bufferLength = this.source.read(this.buffer);
			this.bufferPos = 0;
		}
		// True only if the refill gave at least one byte.
		return this.bufferPos < this.bufferLength;
	}

	/**
	 * Returns the number of bytes that the underlying stream can supply
	 * without blocking.
	 *
	 * @return the number of bytes that can be read from this inputstream
	 *         without blocking.
	 */
	@Override
	public int available()
			throws IOException
	{
		// Reports only what the source can supply and does not count bytes still waiting in this
		// buffer.
		return this.source.available();
	}

	/**
	 * Reads the next byte of data from the input stream. The value byte is
	 * returned as an <code>int</code> in the range <code>0</code> to
	 * <code>255</code>. If no byte is available because the end of the stream
	 * has been reached, the value <code>-1</code> is returned.
	 *
	 * @return the next byte of data, or <code>-1</code> if the end of the
	 *         stream is reached.
	 */
	@Override
	public int read()
			throws IOException
	{
		// check if buffer needs loading
		if (this.bufferPos >= this.bufferLength) {
			// At end of stream bufferLength becomes -1, and that value is then returned as the end
			// marker.
			this.bufferLength = this.source.read(this.buffer);
			this.bufferPos = 0;
		}

		// return byte
		return (this.bufferLength > 0 ?
				this.buffer[this.bufferPos++] & 0xFF : this.bufferLength);
	}

	/**
	 * Reads some number of bytes from the input stream and stores them into
	 * the buffer array <code>b</code>. The number of bytes actually read is
	 * returned as an integer.
	 *
	 * <p> The <code>read(b)</code> method has the same effect as:
	 * <blockquote><pre>
	 * read(b, 0, b.length)
	 * </pre></blockquote>
	 *
	 * @param b the buffer into which the data is read.
	 * @return the total number of bytes read into the buffer, or
	 *         <code>-1</code> if there is no more data because the end of
	 *         the stream has been reached.
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(final byte[] b)
			throws IOException
	{
		return this.read(b, 0, b.length);
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this input stream
	 * into an array of bytes. If <code>len</code> is zero, no
	 * bytes are read and <code>0</code> is returned.
	 *
	 * @param b   the buffer into which the data is read.
	 * @param off the start offset in the destination array
	 *            <code>b</code>
	 * @param len the maximum number of bytes read.
	 * @return the total number of bytes read into the buffer, or
	 *         <code>-1</code> if there is no more data because the end of
	 *         the stream has been reached.
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read(final byte[] b, int off, final int len)
			throws IOException
	{
		// read buffer
		int read;
		int ln;
		// Keeps refilling until len bytes are copied or the source ends, so one call may read the
		// source several times. With len 0 nothing is read and 0 is returned.
		for (read = 0; read < len; read += ln) {
			// check if buffer needs loading
			if (this.bufferPos >= this.bufferLength) {
				this.bufferLength = this.source.read(this.buffer);
				this.bufferPos = 0;
			}

			// check for EOF
			if (this.bufferLength <= 0) {
				// -1 is returned only when this call copied nothing. Otherwise the partial count
				// is returned, and the next call sees -1.
				read = (read == 0 ? -1 : read);
				break;
			}

			// copy buffer
			ln = Math.min((this.bufferLength -
					this.bufferPos), (len - read));
			// ln is capped by both the bytes left in the buffer and the bytes still requested. For
			// example, with 100 buffered and 300 requested, 100 are copied, the buffer is
			// refilled, and the loop continues.
			System.arraycopy(this.buffer,
					this.bufferPos, b, off, ln);
			this.bufferPos += ln;
			off += ln;
		}
		return read;
	}

	/**
	 * Closes the underlying input stream.
	 */
	@Override
	public void close()
			throws IOException
	{
		this.source.close();
		return;
	}
}
