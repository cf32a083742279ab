package ZenriRel;

// An ASN.1 element decoded step by step from a byte array: decode returns the next offset and sets decoded once the whole element was read.
class DerElement {
    protected int tag = -1;
    protected boolean decoded = false;
    protected byte[] value = ThreadUtil.EMPTY_BYTES;
    private int contentEnd = -1;

    public void encode(DerWriter stream) throws ComponentException {
        DerWriter content = new DerWriter();
        content.write(value);
        content.wrapWithTag(tag);
        stream.write(content.toByteArray());
    }

    public int decode(final byte[] data, int offset) throws ComponentException {
        if (offset >= data.length) {
            return offset;
        }
        int p = offset;
        int found = data[p++] & 0xFF;
        if (tag >= 0 && found != tag) {
            throw new ComponentException(446, "ASN.1 parse error: expected tag " + tag + " but found " + found + ".");
        }
        if (p >= data.length) {
            return offset;
        }
        int len = data[p++] & 0xFF;
        if (len == 0x80) {
            throw new ComponentException(446, "ASN.1 parse error: indefinite length is not allowed in DER.");
        }
        if (len > 0x80) {
            int count = len & 0x7F;
            if (count > 4) {
                throw new ComponentException(446, "ASN.1 parse error: length too large.");
            }
            if (p + count > data.length) {
                return offset;
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | (data[p++] & 0xFF);
            }
        }
        if (len < 0 || p + len > data.length) {
            return offset;
        }
        tag = found;
        contentEnd = p + len;
        return decodeContents(data, p);
    }

    protected int decodeContents(final byte[] data, final int offset) throws ComponentException {
        value = new byte[contentEnd - offset];
        System.arraycopy(data, offset, value, 0, value.length);
        return finishDecoding(data, contentEnd);
    }

    protected int finishDecoding(final byte[] data, final int offset) throws ComponentException {
        if (offset != contentEnd) {
            throw new ComponentException(446, "ASN.1 parse error: the element content does not end at its length.");
        }
        decoded = true;
        return offset;
    }
}
