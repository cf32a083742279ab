package ZenriRel;

// RecipientInfo: a password recipient ([3]) is parsed, the other choices are kept encoded.
class ResultItem {
    public int tag = 0;
    public NodeParser password = null;
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void readFrom(DerReader reader) {
        tag = reader.peekTag();
        if (tag == 0xA3) {
            password = new NodeParser();
            password.readFrom(reader, tag);
        } else {
            encoded = reader.readEncoded();
        }
    }
}
