package ZenriRel;

// The hash AlgorithmIdentifier of MGF1 parameters; its NULL parameters are written when the flag is set.
class HashAlgorithmParams {
    public NullParamFlag fieldOptions = new NullParamFlag();
    public AlgorithmId hashIdentifier = new AlgorithmId();

    public byte[] encode() {
        hashIdentifier.parameters = fieldOptions.flag ? new byte[] { 0x05, 0x00 } : null;
        XmlWriter writer = new XmlWriter();
        hashIdentifier.encode(writer);
        return writer.toByteArray();
    }
}
