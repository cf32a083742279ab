package ZenriRel;

// A DER builder with explicit tags and BIT STRINGs written from their value bytes.
class Asn1Buffer extends XmlWriter {
    public void beginTag(int tag) {
        beginTagged(tag);
    }

    public void endTag() {
        endTagged();
    }

    public void write(byte[] encoded) {
        writeEncoded(encoded);
    }

    public void writeTagged(byte[] value, int tag) {
        if (tag == 0x03) {
            byte[] bits = new byte[value.length + 1];
            System.arraycopy(value, 0, bits, 1, value.length);
            value = bits;
        }
        writeTaggedBytes(tag, value);
    }
}
