package ZenriRel;

class BytesValue { public String text = "";
  public byte[] bytes = ThreadUtil.EMPTY_BYTES;
  
  public void readFrom(ProtocolReader input, int tag)
  {
    input.enterTag(tag);
    text = input.readString();
    bytes = input.readBytes();
    input.exitTag();
  }
}
