/*
 * Reads a sequence that holds an integer count followed by one ItemDecoder's fields.
 */
package ZenriRel;

class RecordBlock
{
  public int count = 0;
  ItemDecoder detail = new ItemDecoder();

  public
  void
  readFrom(DerReader reader)
  {
    reader.beginSequence();
    count = reader.readInt();
    detail.readFrom(reader);
    reader.endSequence();
  }
}
