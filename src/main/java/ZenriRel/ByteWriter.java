package ZenriRel;

import java.io.ByteArrayOutputStream;

// Collects bytes in memory; integers are written big-endian.
class ByteWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
