package ZenriRel;

// AttributeCertificateV1 ::= SEQUENCE { acInfo AttributeCertificateInfoV1, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }, read from its content.
class Tag161Element {
    public AttributeCertificateInfo info = new AttributeCertificateInfo();
    public PacketBody signature = new PacketBody();

    public void decode(DerReader reader, int tag) {
        info.decode(reader);
        signature.decode(reader);
    }
}
