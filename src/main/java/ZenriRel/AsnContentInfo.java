package ZenriRel;

// ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }; the content is kept encoded.
class AsnContentInfo {
    public String contentType = "";
    public byte[] content = null;

    public void parse(DerReader reader) {
        reader.beginSequence();
        contentType = reader.readOid();
        if (reader.hasMore() && reader.peekTag() == 0xA0) {
            reader.beginTagged(0xA0);
            content = reader.readEncoded();
            reader.endTagged();
        }
        reader.endSequence();
    }
}
