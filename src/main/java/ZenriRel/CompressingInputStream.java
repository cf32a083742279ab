package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads data from a stream, compresses it, and returns the
 * compressed data to the caller.
 */
class CompressingInputStream extends InputStream
{
  /** Reads the source stream */
  private InputStream source = null;
  /** Buffer in which the compressed data is temporarily held */
  private ByteArrayOutputStream objs = new ByteArrayOutputStream();
  /** Compressed data waiting to be returned to the caller */
  private byte[] buf = ThreadUtil.EMPTY_BYTES;
  /** Used as temporary storage in one-byte-read method */
  private byte[] singleByte = new byte[1];
  /** Length of data in buffer */
  private int buflen = 0;
  /** Offset of next byte to read from buffer */
  private int bufoff = 0;
  /** Deflate or GZip compressor; null once compression has finished */
  DeflaterOutputStream compressor = null;

  /**
   * Creates a new <code>CompressingInputStream</code> to compress
   * the data read from a source stream.
   *
   * @param compression "deflate" for deflate compression, anything
   *  else for gzip.
   * @param expression bytes compressed before the source stream.
   * @param original the source stream.
   */
  public CompressingInputStream(String compression,
      byte[] expression, InputStream original)
  {
    // save source stream
    source = original;
    // If creating the compressor throws, compressor stays null and the first read reports end of
    // stream; if only the leading bytes fail to write, compression goes on without them.
    try
    {
      // create appropriate zip stream
      if (compression != null && compression.equalsIgnoreCase("deflate"))
      {
        // create new deflate stream
        compressor = new DeflaterOutputStream(objs);
      }
      else
      {
        // create new gzip stream
        compressor = new GZIPOutputStream(objs);
      }
      // start the stream
      if (expression != null && expression.length > 0)
      {
        // compress the leading bytes first
        compressor.write(expression, 0, expression.length);
      }
    }
    // exceptions are ignored
    catch (Exception exp)
    {
    }
  }

  /**
   * Reads the next byte.
   *
   * @return the byte read, or -1 if there are none left.
   */
  @Override
  public int read() throws IOException
  {
    // A one-byte request returns either 1 or -1, so anything not positive means end of stream.
    if (read(singleByte) <= 0)
    {
      return -1;
    }
    // Mask to 0..255 so a byte of 0xFF is returned as 255 and not as -1, which would signal end of
    // stream.
    return ((int)singleByte[0]) & 0x00ff;
  }

  /**
   * Reads the next few bytes in to the buffer.
   *
   * @param buffer Buffer into which to read the next bytes.
   * @return The number of bytes read, or -1 if there are none
   *  left.
   * @exception IOException thrown if an I/O problem occurs.
   */
  @Override
  public int read( byte[] buffer) throws IOException
  {
    return read(buffer, 0, buffer.length);
  }

  /**
   * Reads the next few bytes in to the buffer.
   *
   * @param buffer buffer into which to read data.
   * @param bufferoffset location where the first byte is to
   *  be read.
   * @param bufferlength maximum number of bytes that should
   *  be read.
   * @return The number of bytes read, or -1 if there are none
   *  left.
   * @exception IOException thrown if an I/O problem occurs.
   */
  @Override
  public int read( byte[] buffer, int bufferoffset
      , int bufferlength ) throws IOException
  {
    // Keeps refilling across chunks until the caller's range is full or the data ends, so one call
    // may read the source several times. It returns -1 only when nothing was copied for a
    // non-empty request; a zero-length request returns 0.
    int read = 0;
    int copyLen = 0;

    // read buffer while we have space to fill
    while (read < bufferlength)
    {
      // if no buffered data
      if ( remaining() == 0)
      {
        // fill buffer with new data
        fillChunk();
      }

      // if any data buffered
      if ( remaining() != 0)
      {
        // make sure not to read more than the buffer can hold
        copyLen = Math.min( bufferlength - read
            , remaining());

        // copy buffered data to the caller's buffer
        System.arraycopy(buf, bufoff, buffer
            , bufferoffset + read, copyLen);

        // advance the counters
        read += copyLen;
        // copyLen never exceeds remaining(), so bufoff never passes buflen.
        bufoff += copyLen;
      }
      else
      {
        // fillChunk produced nothing, so compression has finished and all output has been handed
        // out.
        break;
      }
    }

    // return total bytes read
    return (read == 0 && bufferlength > 0) ? -1 : read;
  }

  /**
   * Gets the number of bytes available for reading.
   *
   * @return the number of available bytes, which could be
   *  zero if this is the end of the stream.
   */
  @Override
  public int available() throws IOException
  {
    // determine how much is buffered
    int off = remaining() + source.available();
    // if there is data available
    if ( off > 0)
    {
      // return total available
      return off;
    }
    // nothing available
    return 0;
  }

  /**
   * Closes the stream.
   */
  @Override
  public void close() throws IOException
  {
    // close the source stream
    source.close();
    source = null;
  }

  /**
   * Re-fills the buffer with new data. Note that this method MUST
   * read the bytes from the source stream in order to guarantee
   * that there is data available in the buffer.
   *
   * @exception IOException thrown if an I/O problem occurs.
   */
  private void fillChunk() throws IOException
  {
    // start again with an empty buffer
    buflen = 0;
    // remaining() must be 0 for the loop below to start. The compressor may hold input back
    // without producing output, so the loop keeps reading the source until compressed bytes appear
    // or the source is exhausted. A read of 0 or -1 while available() is still positive just loops
    // again.
    bufoff = 0;
    // if compression has already finished
    if (compressor == null)
    {
      // do nothing
      return;
    }
    // while there's nothing currently buffered
    while ( remaining() == 0)
    {
      // create buffer for reading from source stream
      byte[] chunk = new byte[1 << 18];
      // get data from the source stream
      int len = source.read(chunk, 0, chunk.length);
      // if any data was read
      if (len > 0)
      {
        // copy data from object to compressor
        compressor.write(chunk, 0, len);
        // flush the compressor
        compressor.flush();
        // if there is compressed data waiting
        if (objs.size() > 0)
        {
          // start with the compressed data so far (even if only headers)
          buf = objs.toByteArray();
          // store the length of that data
          buflen = buf.length;
          // reset the output stream for the next read
          objs.reset();
        }
      }
      // if nothing was read and no more data is available
      else if (source.available() == 0)
      {
        // flush whatever bytes are left in the zip stream
        compressor.flush();
        // mark the end of the zip stream
        compressor.finish();
        // close off zip stream
        compressor.close();
        // Null marks compression as finished, so later calls return at once and reads report end
        // of stream.
        compressor = null;
        // create buffer to write from
        byte[] obj = objs.toByteArray();
        // if there is something buffered
        if (obj.length > 0)
        {
          // The last chunk holds any trailer and any bytes the compressor was still holding.
          buf = obj;
          buflen = buf.length;
        }
        // Stop even if nothing was produced; remaining() then stays 0 and the caller sees end of
        // stream.
        break;
      }
    }
  }

  /**
   * Returns the number of remaining bytes in the buffer.
   *
   * @return value indicating how much of the buffer remains.
   */
  private int remaining()
  {
    // Zero means the current chunk is fully consumed.
    return buflen - bufoff;
  }
}
