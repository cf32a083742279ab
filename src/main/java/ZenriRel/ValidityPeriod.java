package ZenriRel;

// Validity ::= SEQUENCE { notBefore Time, notAfter Time }; the times are kept encoded.
class ValidityPeriod {
    public byte[] notBefore = ThreadUtil.EMPTY_BYTES;
    public byte[] notAfter = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        reader.beginSequence();
        notBefore = reader.readEncoded();
        notAfter = reader.readEncoded();
        reader.endSequence();
    }

    public void encode(XmlWriter writer) {
        writer.beginSequence();
        writer.writeEncoded(notBefore);
        writer.writeEncoded(notAfter);
        writer.endSequence();
    }
}
