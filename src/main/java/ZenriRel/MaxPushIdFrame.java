/*
 * Record for an HTTP/3 MAX_PUSH_ID frame whose payload is a single variable-length push id.
 * beforeWrite encodes the id into the raw bytes, and afterRead decodes the bytes back into the id.
 */
package ZenriRel;

class MaxPushIdFrame extends Record {
    /**
     * Stays -1 until it is set or read from a frame.
     */
    private long pushId = -1;

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public MaxPushIdFrame() {
        this.offset = 0x0D;
    }

    @Override
    protected void beforeWrite() {
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeVarLong(this.pushId);
        this.setRawBytes(buffer.toByteArray());
    }

    @Override
    protected void afterRead() {
        PacketBuffer buffer = new PacketBuffer(this.bytes);
        pushId = buffer.readVarLong();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("[Http3.MaxPushId] Length(" + this.bytes.length + "), PushId(" + pushId + ")");

        return builder.toString();
    }
}
