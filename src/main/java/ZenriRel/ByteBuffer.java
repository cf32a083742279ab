/*
 * Byte buffer that appends primitive values, strings and raw bytes at a shared cursor and reads
 * them back from that same cursor, with multi-byte numbers laid out by a NumberCodec. Writes go
 * through ensureCapacity and advance both position and length, so they act as appends only while
 * position sits at length. Reads advance position alone and are bounded by length through
 * checkAvailable. The backing array may be larger than length, and some accessors hand out that
 * array directly, so callers can share its storage. To read back what was written, move the cursor
 * with clearPosition or setPosition first.
 */
package ZenriRel;

public class ByteBuffer {
    protected byte[] data = ThreadUtil.EMPTY_BYTES;
    protected int length = 0;
    /**
     * Set from createEncoder, which subclasses can override to change how numbers are laid out in
     * bytes.
     */
    protected NumberCodec encoder = null;

    protected int position = 0;

    /**
     * When true, ensureCapacity adds half again the needed size so repeated appends reallocate
     * less often; when false it grows only to the exact size required.
     */
    protected boolean growable = false;

    ByteBuffer() {
        this.encoder = createEncoder();
    }

    ByteBuffer(byte[] buf, int offset, int length) {
        this();
        setDataRange(buf, offset, length);
    }

    ByteBuffer(byte[] buf) {
        this(buf, 0, buf.length);
    }

    /**
     * The delegated constructor counts the whole fresh array as content, so length is reset to
     * zero; the first write then lands at index 0.
     */
    ByteBuffer(int capacity) {
        this(new byte[capacity]);
        this.length = 0;
    }

    protected NumberCodec createEncoder() {
        return new DefaultNumberCodec();
    }

    /**
     * Precondition: start + length must not exceed the content length. The new array is shorter by
     * length and keeps everything before start plus everything after the range, spare capacity
     * included. Afterwards the cursor sits at the new end, ready to append.
     */
    public void removeRange(int start, int length)
            throws ApiException {
        if (start + length > this.length) {
            throw new ApiException("");
        }
        byte[] b = new byte[this.data.length - length];
        if (start > 0) {
            System.arraycopy(this.data, 0, b, 0, start);
        }
        System.arraycopy(this.data, start + length, b, start, b.length - start);

        this.data = b;
        this.length = this.length - length;
        this.position = this.length;
    }

    /**
     * The array is kept by reference and its full size becomes the content length, so later writes
     * into it are visible to the caller.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.length = data.length;
    }

    /**
     * Only a range covering the whole array is taken by reference; any other range is replaced by
     * the result of StringUtil2.copyBytes.
     */
    public void setDataRange(byte[] buf, int offset, int length) {
        if ((offset == 0) && (length == buf.length)) {
            setData(buf);
        } else {
            setData(StringUtil2.copyBytes(buf, offset, length));
        }
    }

    public void setByteAt(int pos, byte value) {
        this.data[pos] = value;
    }

    public byte getByteAt(int pos) {
        return this.data[pos];
    }

    public void setShortAt(int pos, long p) {
        this.encoder.write(p, this.data, pos, 2);
    }

    /**
     * The cast to short sign-extends the low 16 bits, so a value read as 0xFFFF comes back as -1
     * rather than 65535.
     */
    public int getShortAt(int pos) {
        return (short) (int) this.encoder.read(this.data, pos, 2);
    }

    public void setIntAt(int pos, long p) {
        this.encoder.write(p, this.data, pos, 4);
    }

    public int getIntAt(int pos) {
        return (int) this.encoder.read(this.data, pos, 4);
    }

    public void setMediumAt(int pos, int p) {
        this.encoder.write(p, this.data, pos, 3);
    }

    public int getMediumAt(int pos) {
        return (int) this.encoder.read(this.data, pos, 3);
    }

    public byte[] getBytesAt(int startPos, int length) {
        return StringUtil2.copyBytes(this.data, startPos, length);
    }

    public int getLength() {
        return this.length;
    }

    /**
     * The count is clamped by both the content left and the room in dest. With length 10,
     * sourcePos 6, a request of 8 and a dest of size 5 at destPos 2: min(4, 8) = 4, then min(3, 4)
     * = 3 bytes are copied.
     */
    public void copyOut(int sourcePos, int length, byte[] dest, int destPos) {
        int rl = Math.min(this.length - sourcePos, length);
        rl = Math.min(dest.length - destPos, rl);
        System.arraycopy(this.data, sourcePos, dest, destPos, rl);
    }

    /**
     * Returns the cursor, not the array size; remaining relies on this to give the unread bytes as
     * length minus position.
     */
    public int getCapacity() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipPosition(int length) {
        this.position += length;
    }

    public void reset() {
        this.data = ThreadUtil.EMPTY_BYTES;
        this.length = 0;
        this.position = 0;
    }

    public void clearPosition() {
        this.position = 0;
    }

    public int remaining() {
        return getLength() - getCapacity();
    }

    /**
     * When the content fills the array exactly, the internal array itself is returned, so changes
     * to it alter the buffer.
     */
    public byte[] toArray() {
        if (this.length == this.data.length) {
            return this.data;
        }
        return StringUtil2.copyBytes(this.data, 0, this.length);
    }

    public byte[] getData() {
        return this.data;
    }

    public byte[] sliceFrom(int offset) {
        return StringUtil2.copyBytes(this.data, offset, this.length - offset);
    }

    /**
     * The shortfall is position plus the requested count minus the array size. For example, an
     * array of 10 at position 8 needing 6 is short by 4, so the new array is 21 bytes when
     * growable (14 plus 14/2) and 14 otherwise. Only bytes before position are carried over.
     */
    protected void ensureCapacity(int minimumCapacity) {
        if (this.growable) {
            int growBy = this.position + minimumCapacity - this.data.length;
            if (growBy > 0) {
                byte[] old = this.data;
                this.data = new byte[old.length + growBy + (old.length + growBy) / 2];
                System.arraycopy(old, 0, this.data, 0, this.position);
            }
        } else {
            int growBy = this.position + minimumCapacity - this.data.length;
            if (growBy > 0) {
                byte[] old = this.data;
                this.data = new byte[old.length + growBy];
                System.arraycopy(old, 0, this.data, 0, this.position);
            }
        }
    }

    public void writeBytes(byte[] bytes) {
        writeBytesRange(bytes, 0, bytes.length);
    }

    public void writeBytesRange(byte[] buf, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(buf, offset, this.data, this.position, length);
        this.position += length;
        this.length += length;
    }

    /**
     * The encoded text is cut at its first zero byte. A single zero terminator is appended only
     * when no zero byte was found in it.
     */
    public void writeCString(String value) {
        byte[] buf = StringUtil2.toBytes(value);

        int i = 0;
        while ((i < buf.length) && (buf[i] != 0)) {
            i++;
        }
        writeBytesRange(buf, 0, i);
        if (i == buf.length) {
            writeByteInt(0);
        }
    }

    public void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public void writeByteInt(int b) {
        writeByte((byte) b);
    }

    public void writeByte(byte b) {
        ensureCapacity(1);

        this.data[(this.position++)] = b;
        this.length += 1;
    }

    public void writeShort3(int b) {
        writeNumber(b, 2);
    }

    public void writeShortValue(short b) {
        writeNumber(b, 2);
    }

    public void writeMedium(int b) {
        writeNumber(b, 3);
    }

    public void writeInt(int b) {
        writeNumber(b, 4);
    }

    public void writeIntValue(long b) {
        writeNumber(b, 4);
    }

    public void writeLongValue(long b) {
        writeNumber(b, 8);
    }

    private void writeNumber(long value, int length) {
        ensureCapacity(length);

        this.encoder.write(value, this.data, this.position, length);
        this.position += length;
        this.length += length;
    }

    public void writeStringEncoded(String value, String encoding) {
        writeLengthPrefixed(StringUtil2.encode(value, encoding));
    }

    public void writeString(String value) {
        writeLengthPrefixed(StringUtil2.toBytes(value));
    }

    public void writeLengthPrefixed(byte[] buf) {
        writeLengthPrefixedRange(buf, 0, buf.length);
    }

    /**
     * Room for the 4-byte count and the payload is reserved in one step; readLengthPrefixed reads
     * the same layout back.
     */
    public void writeLengthPrefixedRange(byte[] buf, int offset, int length) {
        ensureCapacity(length + 4);
        writeInt(length);
        writeBytesRange(buf, offset, length);
    }

    public void writeZeros(int length) {
        ensureCapacity(length);
        ByteArrays.zeroFill(this.data, this.position, length);
        this.position += length;
        this.length += length;
    }

    protected void checkAvailable(int length) {
        if (this.position + length > this.length) {
            throw new ApiException(0, "Packet too short.");
        }
    }

    /**
     * Unlike readBytes, this does not throw on short input: it copies at most what remains between
     * position and length and returns that count.
     */
    public int readBytesInto(byte[] destBuf, int destStart, int maxLength) {
        int len = Math.min(this.length - this.position, maxLength);
        System.arraycopy(this.data, this.position, destBuf, destStart, len);
        this.position += len;
        return len;
    }

    public byte[] readBytes(int length) {
        checkAvailable(length);
        byte[] buf = new byte[length];
        readBytesInto(buf, 0, length);
        return buf;
    }

    public byte[] readRemaining() {
        return readBytes(this.length - this.position);
    }

    /**
     * The scan stops at a zero byte or at length; the cursor then moves one past the stop point so
     * that the terminator is consumed.
     */
    public String readCString() {
        int i = this.position;
        while ((i < this.length) && (this.data[i] != 0)) {
            i++;
        }
        if (i > this.length) {
            throw new ApiException(0, "Could not find null terminator for string.");
        }
        String value = StringUtil2.fromBytesRange(this.data, this.position, i - this.position);
        this.position = (i + 1);
        return value;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public byte readByte() {
        checkAvailable(1);
        return this.data[(this.position++)];
    }

    public long readNumber(int length) {
        checkAvailable(length);
        long n = this.encoder.read(this.data, this.position, length);
        this.position += length;
        return n;
    }

    public short readShort() {
        return (short) (int) readNumber(2);
    }

    /**
     * Masking the 2-byte result keeps it in 0..65535, so a value read as 0xFFFF gives 65535 here
     * but -1 from readShort.
     */
    public int readUnsignedShort() {
        return (int) (readNumber(2) & 65535L);
    }

    public int readMedium() {
        return (int) readNumber(3);
    }

    public int readInt() {
        return (int) readNumber(4);
    }

    public long readLong() {
        return readNumber(8);
    }

    public String readEncodedString(String encoding) {
        return StringUtil2.decode(readLengthPrefixed(), encoding);
    }

    public String readString() {
        return StringUtil2.fromBytes(readLengthPrefixed());
    }

    public byte[] readLengthPrefixed() {
        return readBytes(readInt());
    }

    /**
     * The leading int is a bit count rounded up to whole bytes: 9 bits gives (9 + 7) / 8 = 2
     * bytes.
     */
    public byte[] readBits() {
        return readBytes((readInt() + 7) / 8);
    }
}
