package ZenriRel;

// A DER field kept as a typed value: an OID, a BOOLEAN flag or an OCTET STRING, encoded by its tag.
class ValueField extends FieldCodec {
    public String oid = "";
    public boolean flag = false;
    public byte[] bytes = ThreadUtil.EMPTY_BYTES;

    public ValueField(int tag) {
        this.tag = tag;
    }

    @Override
    public void writeTo(DerSequence output) throws ApiException {
        if (tag == 0x06) {
            XmlWriter writer = new XmlWriter();
            writer.writeOid(oid);
            output.write(writer.toByteArray());
            return;
        }
        value = tag == 0x01 ? new byte[] { (byte) (flag ? 0xFF : 0x00) } : bytes;
        super.writeTo(output);
    }
}
