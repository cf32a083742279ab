/*
 * Holds a string and a byte array, read in that order from one tagged DER element.
 */
package ZenriRel;

class BytesValue { public String text = "";
  public byte[] bytes = ThreadUtil.EMPTY_BYTES;
  
  public void readFrom(DerReader input, int tag)
  {
    input.beginTagged(tag);
    text = input.readString();
    bytes = input.readBytes();
    input.endTagged();
  }
}
