package ZenriRel;

// AttributeCertificate ::= SEQUENCE { acinfo AttributeCertificateInfo, signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING } under its tag; acinfo is kept encoded.
class Tag162Element {
    public byte[] info = ThreadUtil.EMPTY_BYTES;
    public PacketBody signature = new PacketBody();

    public void decode(DerReader reader, int tag) {
        reader.beginTagged(tag);
        info = reader.readEncoded();
        signature.decode(reader);
        reader.endTagged();
    }
}
