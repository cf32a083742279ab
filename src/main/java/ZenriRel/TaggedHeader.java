package ZenriRel;

// OriginatorInfo ::= SEQUENCE { certs [0] IMPLICIT CertificateSet OPTIONAL, crls [1] IMPLICIT RevocationInfoChoices OPTIONAL }, read under its own tag.
class TaggedHeader {
    public byte[] certificates = null;
    public byte[] revocations = null;

    public void readFrom(DerReader reader, int tag) {
        reader.beginTagged(tag);
        if (reader.hasMore() && reader.peekTag() == 0xA0) {
            certificates = reader.readEncoded();
        }
        if (reader.hasMore() && reader.peekTag() == 0xA1) {
            revocations = reader.readEncoded();
        }
        reader.endTagged();
    }
}
