package ZenriRel;

// SignerInfo ::= SEQUENCE { version, sid, digestAlgorithm, signedAttrs [0] OPTIONAL, signatureAlgorithm, signature, unsignedAttrs [1] OPTIONAL }.
class SignerEntry {
    public int version = 0;
    public KeyHolder signerId = new KeyHolder();
    public AlgorithmId digestAlgorithm = new AlgorithmId();
    public byte[] signedAttributes = null;
    public AlgorithmId signatureAlgorithm = new AlgorithmId();
    public byte[] signature = ThreadUtil.EMPTY_BYTES;
    public byte[] unsignedAttributes = null;

    public void read(DerReader reader) {
        reader.beginSequence();
        version = reader.readInt();
        signerId.read(reader);
        digestAlgorithm.decode(reader);
        if (reader.peekTag() == 0xA0) {
            signedAttributes = reader.readEncoded();
        }
        signatureAlgorithm.decode(reader);
        signature = reader.readOctetString();
        if (reader.hasMore() && reader.peekTag() == 0xA1) {
            unsignedAttributes = reader.readEncoded();
        }
        reader.endSequence();
    }
}
