package ZenriRel;

// ExtendedCertificateInfo ::= SEQUENCE { version INTEGER, certificate Certificate, attributes SET OF Attribute }; the attributes are kept encoded.
class PacketHeader {
    public int version = 0;
    public RecordEnvelope certificate = new RecordEnvelope();
    public byte[] attributes = new byte[] { 0x31, 0x00 };

    public void decode(DerReader reader) {
        reader.beginSequence();
        version = reader.readInt();
        certificate.readFrom(reader);
        attributes = reader.readEncoded();
        reader.endSequence();
    }

    public void writeTo(XmlWriter writer) {
        writer.beginSequence();
        writer.writeInt(version);
        certificate.writeTo(writer);
        writer.writeEncoded(attributes);
        writer.endSequence();
    }
}
