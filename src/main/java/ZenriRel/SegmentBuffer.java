package ZenriRel;

// The descriptive part of a data segment, kept encoded.
class SegmentBuffer {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        encoded = reader.readEncoded();
    }
}
