package ZenriRel;

class StringBytesPair
{
    public String text;
    public byte[] data;
    
    public StringBytesPair() {
        // Fields start non-null: empty text and an empty byte array.
        this.text = "";
        this.data = ThreadUtil.EMPTY_BYTES;
    }
    
    public void readFrom(final DerReader protocolReader, final int n) {
        protocolReader.beginTagged(n);
        // Read order, text then bytes, must match writeTo.
        this.text = protocolReader.readString();
        this.data = protocolReader.readBytes();
        protocolReader.endTagged();
    }
    
    public void writeTo(final XmlWriter protocolWriter, final int n) {
        protocolWriter.beginTagged(n);
        protocolWriter.writeString(this.text);
        protocolWriter.writeBytes(this.data);
        protocolWriter.endTagged();
    }
}
