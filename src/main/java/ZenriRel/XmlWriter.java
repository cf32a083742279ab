package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

// Writes DER-encoded ASN.1 elements; constructed elements are opened and closed on a stack.
class XmlWriter {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<ByteArrayOutputStream> outers = new ArrayDeque<>();
    private final ArrayDeque<Integer> tags = new ArrayDeque<>();

    public void beginSequence() {
        open(0x30);
    }

    public void endSequence() {
        close();
    }

    public void beginTagged(int tag) {
        open(tag);
    }

    public void endTagged() {
        close();
    }

    public void writeInt(int value) {
        writeTaggedBytes(0x02, BigInteger.valueOf(value).toByteArray());
    }

    public void writeIntegerBytes(byte[] value) {
        writeTaggedBytes(0x02, value);
    }

    public void writeBytes(byte[] value) {
        writeTaggedBytes(0x04, value);
    }

    public void writeString(String value) {
        writeUtf8String(value);
    }

    public void writeUtf8String(String value) {
        writeTaggedBytes(0x0C, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writePrintableString(String value) {
        writeTaggedBytes(0x13, value.getBytes(StandardCharsets.US_ASCII));
    }

    public void writeIa5String(String value) {
        writeTaggedBytes(0x16, value.getBytes(StandardCharsets.US_ASCII));
    }

    public void writeT61String(String value) {
        writeTaggedBytes(0x14, value.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void writeBmpString(String value) {
        writeTaggedBytes(0x1E, value.getBytes(StandardCharsets.UTF_16BE));
    }

    public void writeOctetString(String value) {
        writeTaggedBytes(0x04, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeOid(String oid) {
        String[] parts = oid.split("\\.");
        if (parts.length < 2) {
            throw new ApiException(446, "Invalid object identifier: " + oid);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBase128(body, Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            writeBase128(body, Long.parseLong(parts[i]));
        }
        writeTaggedBytes(0x06, body.toByteArray());
    }

    public void writeTaggedBytes(int tag, byte[] value) {
        out.write(tag);
        writeLength(out, value.length);
        out.write(value, 0, value.length);
    }

    public void writeEncoded(byte[] encoded) {
        out.write(encoded, 0, encoded.length);
    }

    public byte[] toByteArray() {
        if (!outers.isEmpty()) {
            throw new ApiException(446, "ASN.1 build error: " + outers.size() + " element(s) still open.");
        }
        return out.toByteArray();
    }

    public void reset() {
        out = new ByteArrayOutputStream();
        outers.clear();
        tags.clear();
    }

    public static boolean isPrintableString(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || " '()+,-./:=?".indexOf(c) >= 0;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private void open(int tag) {
        outers.push(out);
        tags.push(tag);
        out = new ByteArrayOutputStream();
    }

    private void close() {
        if (outers.isEmpty()) {
            throw new ApiException(446, "ASN.1 build error: no element to close.");
        }
        byte[] body = out.toByteArray();
        out = outers.pop();
        writeTaggedBytes(tags.pop(), body);
    }

    private static void writeLength(ByteArrayOutputStream s, int len) {
        if (len < 0x80) {
            s.write(len);
            return;
        }
        int count = 0;
        for (int v = len; v > 0; v >>>= 8) {
            count++;
        }
        s.write(0x80 | count);
        for (int i = count - 1; i >= 0; i--) {
            s.write(len >>> (8 * i));
        }
    }

    private static void writeBase128(ByteArrayOutputStream s, long value) {
        int groups = 1;
        for (long v = value >>> 7; v > 0; v >>>= 7) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (int) ((value >>> (7 * i)) & 0x7F);
            s.write(i > 0 ? b | 0x80 : b);
        }
    }
}
