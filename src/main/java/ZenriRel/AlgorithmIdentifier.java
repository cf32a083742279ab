package ZenriRel;

// An algorithm object identifier with its optional parameters, kept encoded.
class AlgorithmIdentifier {
    public AlgorithmId algorithm = new AlgorithmId();
    public byte[] parameters = null;

    public void decode(DerReader reader) {
        algorithm.decode(reader);
        parameters = algorithm.parameters;
    }

    public void encode(XmlWriter writer) {
        algorithm.parameters = parameters;
        algorithm.encode(writer);
    }
}
