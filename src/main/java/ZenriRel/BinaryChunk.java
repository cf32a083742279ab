package ZenriRel;

// Bytes and length read from a DER sequence.
class BinaryChunk {
    public byte[] data = new byte[0];
    public int dataLength = 0;

    /**
     * Bytes are read before the length, following the sequence's field order.
     */
    public void readFrom(DerReader reader) {
        reader.beginSequence();
        data = reader.readBytes();
        dataLength = reader.readInt();
        reader.endSequence();
    }
}
