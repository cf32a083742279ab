package ZenriRel;

// An OCTET STRING field.
class ByteField {
    public byte[] value = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        value = reader.readOctetString();
    }

    public void write(XmlWriter writer) {
        writer.writeBytes(value == null ? ThreadUtil.EMPTY_BYTES : value);
    }
}
