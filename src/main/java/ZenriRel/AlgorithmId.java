package ZenriRel;

// AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }; parameters are kept encoded.
class AlgorithmId {
    public String oid = "";
    public byte[] parameters = null;

    public void decode(DerReader reader) {
        reader.beginSequence();
        oid = reader.readOid();
        parameters = reader.hasMore() ? reader.readEncoded() : null;
        reader.endSequence();
    }

    public void encode(XmlWriter writer) {
        writer.beginSequence();
        writer.writeOid(oid);
        if (parameters != null) {
            writer.writeEncoded(parameters);
        }
        writer.endSequence();
    }
}
