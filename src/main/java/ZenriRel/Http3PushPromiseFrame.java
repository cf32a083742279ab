package ZenriRel;

// HTTP/3 PUSH_PROMISE frame (RFC 9114, 7.2.5): a push id followed by a QPACK-encoded field section.
class Http3PushPromiseFrame extends Record
{
    private long pushId = -1;
    private byte[] fieldSection = ThreadUtil.EMPTY_BYTES;

    public Http3PushPromiseFrame()
    {
        this.offset = 0x05;
    }

    @Override
    protected void beforeWrite()
    {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeVarLong(this.pushId);
        buffer.writeBytes(this.fieldSection);
        this.setRawBytes(buffer.toByteArray());
    }

    @Override
    protected void afterRead()
    {
        PacketBuffer buffer = new PacketBuffer(this.bytes);
        pushId = buffer.readVarLong();
        fieldSection = buffer.readBytes(buffer.remaining());
    }

    @Override
    public String toString()
    {
        return "[Http3.PushPromise] Length(" + bytes.length + "), PushId(" + pushId + "), FieldSection(" + StringUtil2.toHex(fieldSection) + ")";
    }
}
