package ZenriRel;

import java.io.ByteArrayOutputStream;

// Collects encoded elements; wrapWithTag turns everything written so far into the content of one tagged element.
class DerWriter {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] encoded) {
        out.write(encoded, 0, encoded.length);
    }

    public void wrapWithTag(int tag) {
        XmlWriter wrapped = new XmlWriter();
        wrapped.writeTaggedBytes(tag, out.toByteArray());
        out = new ByteArrayOutputStream();
        write(wrapped.toByteArray());
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
