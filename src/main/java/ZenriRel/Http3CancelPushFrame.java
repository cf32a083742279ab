package ZenriRel;

// HTTP/3 CANCEL_PUSH frame (RFC 9114, 7.2.3).
class Http3CancelPushFrame extends Record
{
    private long pushId = -1;

    public Http3CancelPushFrame()
    {
        this.offset = 0x03;
    }

    @Override
    protected void beforeWrite()
    {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeVarLong(this.pushId);
        this.setRawBytes(buffer.toByteArray());
    }

    @Override
    protected void afterRead()
    {
        pushId = new PacketBuffer(this.bytes).readVarLong();
    }

    @Override
    public String toString()
    {
        return "[Http3.CancelPush] Length(" + bytes.length + "), PushId(" + pushId + ")";
    }
}
