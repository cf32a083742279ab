package ZenriRel;

// Optional trailing elements of a structure, kept encoded as read.
class OptionalData {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        while (reader.hasMore()) {
            byte[] element = reader.readEncoded();
            out.write(element, 0, element.length);
        }
        encoded = out.toByteArray();
    }

    public void encode(XmlWriter writer) {
        writer.writeEncoded(encoded);
    }
}
