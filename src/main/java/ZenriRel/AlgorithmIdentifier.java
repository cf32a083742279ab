package ZenriRel;

// An algorithm object identifier with its optional parameters, kept encoded.
class AlgorithmIdentifier {
    public AlgorithmId algorithm = new AlgorithmId();
    public byte[] parameters = null;

    public void decode(DerReader reader) {
        algorithm.decode(reader);
        parameters = algorithm.parameters;
    }

    public void decode(DerReader reader, int tag) {
        reader.beginTagged(tag);
        algorithm.oid = reader.readOid();
        algorithm.parameters = reader.hasMore() ? reader.readEncoded() : null;
        parameters = algorithm.parameters;
        reader.endTagged();
    }

    public void encode(XmlWriter writer) {
        algorithm.parameters = parameters;
        algorithm.encode(writer);
    }

    public byte[] encode() {
        XmlWriter writer = new XmlWriter();
        encode(writer);
        return writer.toByteArray();
    }
}
