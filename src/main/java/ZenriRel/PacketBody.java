package ZenriRel;

// The signature part of a signed structure: signatureAlgorithm AlgorithmIdentifier, signature BIT STRING (value without the unused-bits octet).
class PacketBody {
    public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    public byte[] signature = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        algorithm.decode(reader);
        byte[] bits = reader.readBytes();
        signature = bits.length == 0 ? bits : StringUtil2.copyBytes(bits, 1, bits.length - 1);
    }

    public void writeTo(XmlWriter writer) {
        algorithm.encode(writer);
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        writer.writeTaggedBytes(0x03, bits);
    }
}
