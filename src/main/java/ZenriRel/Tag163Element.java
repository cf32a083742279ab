package ZenriRel;

// OtherCertificateFormat ::= SEQUENCE { otherCertFormat OBJECT IDENTIFIER, otherCert ANY } under its tag; the certificate is kept encoded.
class Tag163Element {
    public String format = "";
    public byte[] certificate = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader, int tag) {
        reader.beginTagged(tag);
        format = reader.readOid();
        certificate = reader.readEncoded();
        reader.endTagged();
    }
}
