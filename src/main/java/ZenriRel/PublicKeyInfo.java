package ZenriRel;

// SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }; the key keeps its unused-bits octet.
class PublicKeyInfo {
    public AlgorithmId algorithm = new AlgorithmId();
    public byte[] publicKey = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        reader.beginSequence();
        algorithm.decode(reader);
        publicKey = reader.readBytes();
        reader.endSequence();
    }

    public void encode(XmlWriter writer) {
        writer.beginSequence();
        algorithm.encode(writer);
        writer.writeTaggedBytes(0x03, publicKey);
        writer.endSequence();
    }
}
