package ZenriRel;

// CertID ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash OCTET STRING, issuerKeyHash OCTET STRING, serialNumber INTEGER }
class CertId {
    public AlgorithmId hashAlgorithm = new AlgorithmId();
    public byte[] issuerNameHash = ThreadUtil.EMPTY_BYTES;
    public byte[] issuerKeyHash = ThreadUtil.EMPTY_BYTES;
    public byte[] serialNumber = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        reader.beginSequence();
        hashAlgorithm.decode(reader);
        issuerNameHash = reader.readOctetString();
        issuerKeyHash = reader.readOctetString();
        serialNumber = reader.readBytes();
        reader.endSequence();
    }

    public void encode(XmlWriter writer) {
        writer.beginSequence();
        hashAlgorithm.encode(writer);
        writer.writeBytes(issuerNameHash);
        writer.writeBytes(issuerKeyHash);
        writer.writeTaggedBytes(0x02, serialNumber);
        writer.endSequence();
    }
}
