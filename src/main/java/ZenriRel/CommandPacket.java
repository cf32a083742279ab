/*
 * Serializes a kind-7 message whose payload is two ints, flags2 then sequence, optionally followed
 * by a byte block. fromBytes reads them back in that same order after the base class has parsed
 * the message.
 */
package ZenriRel;

/**
 * 操作パケットのサブクラスです。
 */
class CommandPacket extends BaseMessage {
    private int flags2 = 0;
    private int sequence = 0;
    private byte[] data = null;

    public int getFlags2() {
        return flags2;
    }

    public int getSequence() {
        return sequence;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte[] toBytes() {
        Encoder e = new Encoder();
        e.writeInt(flags2);
        e.writeInt(sequence);
        if (data != null) {
            e.writeBytes(data);
        }

        setKind(7);
        setPayload(e.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte[] message) {
        super.fromBytes(message);
        Encoder e = new Encoder(getPayload());
        flags2 = e.readInt();
        sequence = e.readInt();

        // Data stays null when the payload holds only the two ints, matching toBytes skipping a
        // null block.
        if (e.remaining() > 0) {
            data = e.readBytes();
        }
    }
}
