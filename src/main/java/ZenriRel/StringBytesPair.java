package ZenriRel;

class StringBytesPair
{
    public String text;
    public byte[] data;
    
    public StringBytesPair() {
        this.text = "";
        this.data = ThreadUtil.EMPTY_BYTES;
    }
    
    public void readFrom(final ProtocolReader protocolReader, final int n) {
        protocolReader.beginField(n);
        this.text = protocolReader.readString();
        this.data = protocolReader.readBytes();
        protocolReader.endField();
    }
    
    public void writeTo(final ProtocolWriter protocolWriter, final int n) {
        protocolWriter.beginField(n);
        protocolWriter.writeString(this.text);
        protocolWriter.writeBytes(this.data);
        protocolWriter.endField();
    }
}
