package ZenriRel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// A growable byte buffer: text is appended as UTF-8, and the bytes can be read back whole or from an offset.
public class ByteAccumulator {

    private byte[] data = new byte[256];
    private int length = 0;

    public ByteAccumulator append(String text) {
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            append(bytes, 0, bytes.length);
        }
        return this;
    }

    public ByteAccumulator append(byte[] bytes, int offset, int count) {
        if (offset < 0 || count < 0 || offset + count > bytes.length) {
            throw new IndexOutOfBoundsException("offset " + offset + ", count " + count + ", length " + bytes.length);
        }
        if (length + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + count));
        }
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
        return this;
    }

    public int size() {
        return length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    public String getContent() {
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    public void setData(byte[] bytes) {
        reset();
        append(bytes, 0, bytes.length);
    }

    public byte[] remainingAfter(int offset) {
        int start = Math.min(Math.max(offset, 0), length);
        return Arrays.copyOfRange(data, start, length);
    }

    public void reset() {
        length = 0;
    }
}
