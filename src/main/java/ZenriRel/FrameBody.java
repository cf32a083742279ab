package ZenriRel;

// The body carried inside a message frame's header octets, kept encoded.
class FrameBody {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        encoded = reader.readEncoded();
    }

    public void write(XmlWriter writer) {
        writer.writeEncoded(encoded);
    }
}
