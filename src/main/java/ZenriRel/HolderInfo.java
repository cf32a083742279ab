package ZenriRel;

// Holder ::= SEQUENCE { baseCertificateID [0] OPTIONAL, entityName [1] OPTIONAL, objectDigestInfo [2] OPTIONAL }; the parts are kept encoded.
class HolderInfo {
    public byte[] baseCertificateId = null;
    public byte[] entityName = null;
    public byte[] objectDigestInfo = null;

    public void decode(DerReader reader) {
        decode(reader, 0x30);
    }

    public void decode(DerReader reader, int tag) {
        reader.beginTagged(tag);
        while (reader.hasMore()) {
            int part = reader.peekTag() & 0x1F;
            byte[] encoded = reader.readEncoded();
            if (part == 0) {
                baseCertificateId = encoded;
            } else if (part == 1) {
                entityName = encoded;
            } else if (part == 2) {
                objectDigestInfo = encoded;
            }
        }
        reader.endTagged();
    }
}
