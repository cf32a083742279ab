package ZenriRel;

// One element of a record block, kept encoded.
class ItemDecoder {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void readFrom(DerReader reader) {
        encoded = reader.readEncoded();
    }
}
