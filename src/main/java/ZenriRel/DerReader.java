package ZenriRel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

// Reads DER-encoded ASN.1 elements from a byte array; constructed elements are entered and left on a stack.
class DerReader {
    private final byte[] data;
    private int pos = 0;
    private int end;
    private final ArrayDeque<Integer> ends = new ArrayDeque<>();
    private int mark = -1;

    public DerReader(byte[] data) {
        this.data = data;
        this.end = data.length;
    }

    public boolean hasMore() {
        return pos < end;
    }

    public int peekTag() {
        if (!hasMore()) {
            return -1;
        }
        return data[pos] & 0xFF;
    }

    public void beginSequence() {
        enter(0x30);
    }

    public void endSequence() {
        leave();
    }

    public void beginSet() {
        enter(0x31);
    }

    public void endSet() {
        leave();
    }

    public void beginTagged(int tag) {
        enter(tag);
    }

    public void endTagged() {
        leave();
    }

    public int readInt() {
        return new BigInteger(readContent(0x02)).intValue();
    }

    public byte[] readIntegerBytes() {
        return readContent(0x02);
    }

    public boolean readBoolean() {
        byte[] v = readContent(0x01);
        return v.length > 0 && v[0] != 0;
    }

    public byte[] readBytes() {
        return readContent(-1);
    }

    public byte[] readOctetString() {
        return readContent(0x04);
    }

    public String readOid() {
        byte[] v = readContent(0x06);
        StringBuilder sb = new StringBuilder();
        long value = 0;
        boolean first = true;
        for (byte b : v) {
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                if (first) {
                    int top = value < 40 ? 0 : (value < 80 ? 1 : 2);
                    sb.append(top).append('.').append(value - 40L * top);
                    first = false;
                } else {
                    sb.append('.').append(value);
                }
                value = 0;
            }
        }
        return sb.toString();
    }

    public String readString() {
        int tag = peekTag();
        byte[] v = readContent(-1);
        switch (tag) {
            case 0x1E:
                return new String(v, StandardCharsets.UTF_16BE);
            case 0x0C:
                return new String(v, StandardCharsets.UTF_8);
            default:
                return new String(v, StandardCharsets.ISO_8859_1);
        }
    }

    public byte[] readEncoded() {
        int start = pos;
        int[] header = readHeader(-1);
        pos = header[1] + header[2];
        byte[] out = new byte[pos - start];
        System.arraycopy(data, start, out, 0, out.length);
        return out;
    }

    public void markPosition() {
        mark = pos;
    }

    public byte[] getMarkedBytes() {
        if (mark < 0) {
            return ThreadUtil.EMPTY_BYTES;
        }
        byte[] out = new byte[pos - mark];
        System.arraycopy(data, mark, out, 0, out.length);
        return out;
    }

    private void enter(int tag) {
        int[] header = readHeader(tag);
        ends.push(end);
        pos = header[1];
        end = header[1] + header[2];
    }

    private void leave() {
        if (ends.isEmpty()) {
            throw new ApiException(446, "ASN.1 parse error: no element to leave.");
        }
        pos = end;
        end = ends.pop();
    }

    private byte[] readContent(int tag) {
        int[] header = readHeader(tag);
        byte[] out = new byte[header[2]];
        System.arraycopy(data, header[1], out, 0, out.length);
        pos = header[1] + header[2];
        return out;
    }

    private int[] readHeader(int expectedTag) {
        if (!hasMore()) {
            throw new ApiException(446, "ASN.1 parse error: unexpected end of data.");
        }
        int p = pos;
        int tag = data[p++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            while (p < end && (data[p] & 0x80) != 0) {
                p++;
            }
            p++;
        }
        if (expectedTag >= 0 && tag != expectedTag) {
            throw new ApiException(446, "ASN.1 parse error: expected tag " + expectedTag + " but found " + tag + ".");
        }
        if (p >= end) {
            throw new ApiException(446, "ASN.1 parse error: missing length.");
        }
        int len = data[p++] & 0xFF;
        if (len == 0x80) {
            throw new ApiException(446, "ASN.1 parse error: indefinite length is not allowed in DER.");
        }
        if (len > 0x80) {
            int count = len & 0x7F;
            if (count > 4) {
                throw new ApiException(446, "ASN.1 parse error: length too large.");
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                if (p >= end) {
                    throw new ApiException(446, "ASN.1 parse error: missing length.");
                }
                len = (len << 8) | (data[p++] & 0xFF);
            }
        }
        if (len < 0 || p + len > end) {
            throw new ApiException(446, "ASN.1 parse error: element length exceeds the data.");
        }
        return new int[] { tag, p, len };
    }
}
