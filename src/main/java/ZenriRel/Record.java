package ZenriRel;

/**
 * Represents an HTTP/3 record (frame).
 */
class Record {
  
  /**
   * The offset.
   */
  protected long offset = 0;
  
  /**
   * The bytes.
   */
  protected byte[] bytes = ThreadUtil.EMPTY_BYTES;

  /**
   * Gets the offset.
   * 
   * @return The offset.
   */
  public long getOffset() {
    return offset;
  }

  /**
   * Writes the record to the output stream.
   * 
   * @param output The output stream.
   */
  public void writeTo(final PacketBuffer output) {
    // The subclass hook runs before serialising. Output is the offset as a number, then the bytes.
    this.beforeWrite();
    output.writeNumber(offset);
    output.writeBytes(bytes);
  }

  /**
   * Sets the bytes.
   * 
   * @param bytes The bytes.
   */
  public void setBytes(final byte[] bytes) {
    // afterRead runs only when the stored array is non-empty, so empty records are never
    // post-processed.
    this.bytes = ByteUtil.copyOrEmpty(bytes);
    if (this.bytes.length > 0) {
      this.afterRead();
    }
  }

  /**
   * Modifies the bytes before writing.
   */
  protected void beforeWrite() {}

  /**
   * Modifies the bytes after reading.
   */
  protected void afterRead() {}

  /**
   * Sets the bytes.
   * 
   * @param bytes The bytes.
   */
  protected void setRawBytes(final byte[] bytes) {
    if (bytes == null) {
      this.bytes = ThreadUtil.EMPTY_BYTES;
    }
    this.bytes = ByteUtil.copyOrEmpty(bytes);
  }

  /**
   * Reads a record from the input stream.
   * 
   * @param input The input stream.
   * @return A record instance.
   */
  public static Record readRecord(final PacketBuffer input) {
    // Fewer than two bytes cannot hold both a type number and a length number.
    if (input.length() < 2) {
      return null;
    }
    int type = -1;
    int len = -1;
    final int offset = input.position();
    Record packet = null;
    // On an incomplete header or body, the position is restored so reading can resume from the
    // same point once more bytes are buffered.
    try {
      type = (int) input.readNumber();
      len = (int) input.readNumber();
    } catch (Exception ex) {
      input.setPosition(offset);
      return null;
    }
    if (input.remaining() < len) {
      input.setPosition(offset);
      return null;
    }
    switch(type) {
    case 0:
      packet = new Http3DataFrame();
      break;
    case 1: 
      packet = new Http3HeadersFrame();
      break;
    case 3:
      packet = new Http3CancelPushFrame();
      break;
    case 4:
      packet = new Http3Settings();
      break;
    case 5:
      packet = new Http3PushPromiseFrame();
      break;
    case 7:
      packet = new Http3GoAwayFrame();
      break;
    case 13:
      packet = new MaxPushIdFrame();
      break;
    default:
      // skip unknown record types
      if (len > 0) {
        input.readBytes(len);
      }
      input.removeRange(0, input.position());
      input.rewind();
      return Record.readRecord(input);
    }
    packet.setBytes(input.readBytes(len));
    // Consumed bytes are removed and the position reset, so the buffer starts at the next unread
    // record.
    input.removeRange(0, input.position());
    input.rewind();
    return packet;
  }
}
