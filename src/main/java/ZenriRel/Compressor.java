/*
 * Turns byte arrays into one compressed stream that is returned piece by piece. Each deflateChunk
 * call returns the output produced so far, with the two-byte header placed before the first piece,
 * while a running checksum covers all input. flushPending forces buffered output out between
 * chunks. finish flushes, ends the deflater and appends the checksum, so it must be the last call.
 */
package ZenriRel;

import java.io.IOException;

/**
 * Helper class to deflate data into a zlib stream
 */
class Compressor {

  /**
   * Shared by every instance and written once per stream, before any compressed bytes.
   */
  private static byte[] header = { (byte) 0x78, (byte) 0x9C, };
  private byte[] buffer = null;
  private DeflateEngine deflater = null;
  private boolean headerWritten = false;
  private StreamChecksum checksum = new StreamChecksum();

  /**
   * Construct a new instance
   */
  public Compressor() {
    buffer = new byte[4096];
    deflater = new StreamDeflateEngine();
  }

  /**
   * Deflate up to one buffer's worth of data
   */
  private int drain(MessageBuffer tempBuffer) throws IOException {
    // Fills the 4096-byte scratch buffer at most once per call; a return of zero or less means the
    // deflater produced nothing this time.
    int written = deflater.deflate(buffer, 0, buffer.length);
    if (written > 0) {
      tempBuffer.write(buffer, 0, written);
    }
    return written;
  }

  /**
   * convenience method
   */
  public byte[] deflate(byte[] bytes) throws IOException {
    return deflateChunk(bytes, 0, bytes.length);
  }

  /**
   * deflate a particular chunk
   */
  public byte[] deflateChunk(byte[] bytesData, int pos, int length) throws IOException {

    MessageBuffer tempBuffer = new MessageBuffer();
    // The flag makes only the first call of a stream carry the header.
    if (!headerWritten) {
      writeHeader(tempBuffer);
      headerWritten = true;
    }
    // add to checksum
    checksum.update(bytesData, pos, length);

    // Break into chunks of 1000 bytes
    for (int chunkSize = 1000; length > 0; length -= chunkSize) {
      if (length < chunkSize) {
        chunkSize = length;
      }
      // Write chunkSize to deflater
      deflater.setInput(bytesData, pos, chunkSize);
      // Drains until the deflater has taken the whole slice; a drain that yields nothing while
      // input is still pending means no progress, so it throws instead of looping forever.
      while (!deflater.needsInput()) {
        int written = drain(tempBuffer);
        if (written <= 0 && !deflater.needsInput()) {
          throw new IOException("Failed to deflate input.");
        }
      }
      pos += chunkSize;
    }
    return tempBuffer.toBytes();
  }

  /**
   * Finish up
   */
  public byte[] finish() throws IOException {

    MessageBuffer tempBuffer = new MessageBuffer();
    // Covers a stream where no chunk was ever deflated, so even empty input gets the header.
    if (!headerWritten) {
      writeHeader(tempBuffer);
    }
    // write any buffered data
    tempBuffer.writeAll(flushPending());

    // Finishing after the flush lets the deflater emit its final block, and the checksum is
    // written only after the last compressed byte.
    deflater.finish();
    while (!deflater.finished()) {
      drain(tempBuffer);
    }
    writeChecksum(tempBuffer);
    return tempBuffer.toBytes();
  }

  /**
   * Drains anything written out
   */
  public byte[] flushPending() throws IOException {
    MessageBuffer tempBuffer = new MessageBuffer();
    deflater.flush();
    while (!deflater.flushed()) {
      int written = drain(tempBuffer);
      if (written <= 0 && !deflater.flushed()) {
        throw new ClientException(199, "Unable to deflate all input.");
      }
    }
    // Whatever the engine still holds after flushing is read into the shared buffer and appended.
    int written = deflater.readRemaining(buffer, 0, buffer.length);
    tempBuffer.write(buffer, 0, written);
    return tempBuffer.toBytes();
  }

  /**
   * Output the deflate header
   */
  private void writeHeader(MessageBuffer tempBuffer) {
    tempBuffer.write(header, 0, 2);
  }

  /**
   * Output the checksum
   */
  private void writeChecksum(MessageBuffer tempBuffer) {
    byte[] checksumBytes = checksum.getBytes();
    tempBuffer.write(checksumBytes, 0, checksumBytes.length);
  }
}
