package ZenriRel;

/**
 * Data segment read from a DerReader.
 */
class DataSegment
{
  public SegmentBuffer buffer = new SegmentBuffer();
  public byte [] payload = ThreadUtil.EMPTY_BYTES;

  /**
   * Reads one sequence holding the buffer followed by the payload bytes; this order must match the
   * encoded form.
   */
  public void encode(DerReader tagr)
  {
    // hdr
    tagr.beginSequence();

    // contents
    buffer.read(tagr);

    payload = tagr.readBytes();

    // end
    tagr.endSequence();
  }
}
