package ZenriRel;

// HTTP/3 GOAWAY frame (RFC 9114, 7.2.6): the last stream or push id the sender will process.
class Http3GoAwayFrame extends Record
{
    private long id = -1;

    public Http3GoAwayFrame()
    {
        this.offset = 0x07;
    }

    @Override
    protected void beforeWrite()
    {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeVarLong(this.id);
        this.setRawBytes(buffer.toByteArray());
    }

    @Override
    protected void afterRead()
    {
        id = new PacketBuffer(this.bytes).readVarLong();
    }

    @Override
    public String toString()
    {
        return "[Http3.GoAway] Length(" + bytes.length + "), Id(" + id + ")";
    }
}
