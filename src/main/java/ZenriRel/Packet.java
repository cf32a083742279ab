/*
 * Holds one framed message with a kind, flags, an id and a payload, and converts it to and from
 * bytes through Encoder. The header is an int length, one byte each for kind and flags, and a word
 * for the id, followed by the payload bytes.
 */
package ZenriRel;

class Packet {

    /**
     * Set only by fromBytes; toBytes works the length out from the payload and ignores this field.
     */
    private int length = 0;
    private int kind = 0;
    private int flags = 0;
    private int id = 0;
    private byte[] payload = null;

    public int getLength() {
        return length;
    }

    public int getKind() {
        return kind;
    }

    public int getFlags() {
        return flags;
    }

    public int getId() {
        return id;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setKind(int value) {
        this.kind = value;
    }

    public void setFlags(int value) {
        this.flags = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setPayload(byte[] value) {
        this.payload = value;
    }

    public byte[] toBytes() {
        Encoder encoder = new Encoder();
        // the length is written as a placeholder and filled in at offset 0 afterwards
        encoder.writeInt(0);
        encoder.writeByte((byte) kind);
        encoder.writeByte((byte) flags);
        encoder.writeWord(id);
        if (payload != null)
            encoder.writeBytes(payload);
        // A null payload is written with length 0 and no payload bytes.
        encoder.setIntAt(0, payload == null ? 0 : payload.length);
        return encoder.toByteArray();
    }

    public void fromBytes(byte[] data) {
        Encoder encoder = new Encoder(data);
        length = encoder.readInt();
        // Masking with 0xFF reads the byte as unsigned, so 0xFF becomes 255 rather than -1.
        kind = encoder.readByte() & 0xFF;
        flags = encoder.readByte() & 0xFF;
        id = encoder.readWord();
        // The length read from the header decides how many payload bytes are taken.
        payload = encoder.readBytes(length);
    }
}
