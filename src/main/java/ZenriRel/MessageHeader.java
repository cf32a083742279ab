/*
 * Reads a tagged structure at an offset: a byte payload, then optionally a message and, only after
 * a message, a nested FieldReader; absent parts keep their defaults.
 */
package ZenriRel;

class MessageHeader {
  public byte[]         payload        = ThreadUtil.EMPTY_BYTES;
  public String         message        = null;
  public FieldReader nested         = null;
  
  public void readFrom(DerReader reader, int offset) {
    reader.beginTagged(offset);
    payload = reader.readBytes();

    // optional text, followed by an optional nested value
    if (reader.hasMore()) {
      message = reader.readString();
      if (reader.hasMore()) {
        nested = new FieldReader();
        nested.readFrom(reader);
      }
    }        
    reader.endTagged();    
  }
}
