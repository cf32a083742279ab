/*
 * Reads a GZIP stream. readHeader validates the fixed GZIP header and parses its optional extra
 * field, file name, comment and header CRC. The inherited inflation then decompresses the body,
 * and readTrailer checks the stored CRC-32 against the Crc32Checksum that readHeader installs.
 * bytesRead is kept in step with the bytes taken from input. The input is wrapped in a
 * PushbackInputStream so that pushBackRemaining can return bytes the inflater buffered but did not
 * use, while peekTrailer reads the CRC ahead from the unwrapped stream and rewinds it.
 */
package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipInputReader extends InflaterInputReader {
    private static int TRAILER_SIZE = 8;

    String getComment() {
        return this.comment;
    }

    private String comment = "";

    String getFileName() {
        return this.fileName;
    }

    private String fileName = "";

    long getModifiedMillis() {
        // Multiplying by a long literal keeps large second counts from overflowing int: 60 seconds
        // gives 60000.
        return this.modifiedSeconds * 1000L;
    }

    private int modifiedSeconds = 0;

    private long crc = -1L;

    private InputStream rawStream = null;

    private long headerBytes = 0L;

    private static PushbackInputStream asPushback(InputStream in, int size) {
        return (in instanceof PushbackInputStream) ? (PushbackInputStream) in : new PushbackInputStream(in, size);
    }

    /**
     * An input that is already a PushbackInputStream is used as is; otherwise it is wrapped with a
     * 4096-byte pushback buffer.
     */
    public GzipInputReader(InputStream in)
            throws IOException {
        super(asPushback(in, 4096), new ZlibInflater(), 4096);

        this.rawStream = in;

        setRawMode(true);
    }

    /**
     * Reads a zero-terminated header field byte by byte, up to a 500-byte limit; end of stream or
     * reaching the limit throws code 102. The terminator is counted in bytesRead as one extra
     * byte. An empty encoding decodes with StringUtil2.fromBytes, and any other uses the named
     * encoding.
     */
    private String readHeaderString(String encoding)
            throws IOException {
        MessageBuffer buf = new MessageBuffer();

        int count = 0;
        int b;
        while (((b = this.input.read()) > 0) && (count++ < 500)) {
            buf.append((byte) (b & 0xFF));
        }
        this.bytesRead += count + (b > 0 ? 0 : 1);

        if ((b == -1) || (count == 500)) {
            throw new ApiException(102,
                    "File name unreadable.");
        }

        return StringUtil2.isEmpty(encoding) ? StringUtil2.fromBytes(buf.toByteArray())
                : StringUtil2.decode(buf.toByteArray(), encoding);
    }

    public boolean isDataAvailable() {
        try {
            return this.input.available() > 0;
        } catch (IOException ex) {
        }
        return false;
    }

    long getCrc() {
        return this.crc;
    }

    /**
     * The GZIP trailer is the last 8 bytes, with the CRC-32 first. The stream is skipped to
     * available() minus 8, 4 bytes are read as an unsigned CRC, and the stream is rewound by reset
     * or by a backward skip. Any exception is swallowed, leaving crc at its previous value.
     */
    public void peekTrailer() {
        try {
            if (this.rawStream.markSupported()) {
                this.rawStream.mark(this.rawStream.available() + 1);
            }
            long offset = this.rawStream.available() - TRAILER_SIZE;

            long remaining = this.rawStream.skip(offset);

            if (Math.abs(remaining) == offset) {
                byte[] fourBytes = new byte[4];
                this.rawStream.read(fourBytes, 0, 4);

                this.crc = (bytesToInt(fourBytes, 0, 4) & 0xFFFFFFFFL);

                if (this.rawStream.markSupported()) {
                    this.rawStream.reset();
                } else {
                    this.rawStream.skip(-remaining - 4L);
                }
            } else if (this.rawStream.markSupported()) {
                this.rawStream.reset();
            } else {
                this.rawStream.skip(-remaining);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Checks ID1 31, ID2 139 and compression method 8 (deflate), and rejects flags with any of the
     * three reserved high bits set.
     */
    public void readHeader(String encoding)
            throws IOException {
        if (this.input.read() != 31) {
            throw new ApiException(
                    102, "The GZIP header is invalid.");
        }
        if (this.input.read() != 139) {
            throw new ApiException(
                    102, "The GZIP header is invalid.");
        }
        if (this.input.read() != 8) {
            throw new ApiException(
                    102, "The GZIP header is invalid.");
        }
        int flg = this.input.read();
        if ((flg & 0xE0) != 0) {
            throw new ApiException(
                    102, "The GZIP header is invalid.");
        }
        // Counts the four header bytes read directly from input above.
        this.bytesRead += 4L;

        this.modifiedSeconds = readInt();

        // Skips the extra-flags and operating-system bytes.
        readByte();

        readByte();

        if ((flg & 0x4) != 0) {
            int xlen = this.input.read();
            this.bytesRead += 1L;

            if (xlen == -1) {
                throw new ApiException(102,
                        "The GZIP header is invalid.");
            }
            // XLEN is an unsigned little-endian 16-bit value
            xlen = xlen & 0xFF;

            int xlen2 = this.input.read();
            this.bytesRead += 1L;

            if (xlen2 == -1) {
                throw new ApiException(102,
                        "The GZIP header is invalid.");
            }
            xlen2 = xlen2 & 0xFF;

            // For example, a low byte 0x10 and a high byte 0x01 give 16 + 256 = 272 bytes of extra
            // data, each read and discarded.
            xlen += (xlen2 << 8);

            byte[] xdata = new byte[xlen];
            for (int i = 0; i < xdata.length; i++) {
                readByte();
            }
        }

        // Name, comment and header CRC follow in the order the format defines: FNAME 0x8, then
        // FCOMMENT 0x10, then the 2-byte FHCRC 0x2, which is skipped.
        if ((flg & 0x8) != 0) {
            this.fileName = readHeaderString(encoding);
        }

        if ((flg & 0x10) != 0) {
            this.comment = readHeaderString(encoding);
        }

        if ((flg & 0x2) != 0) {
            readByte();

            readByte();
        }

        // A fresh checksum is installed once the header is consumed; readTrailer and close compare
        // against it.
        this.checksum = new Crc32Checksum();
    }

    /**
     * Returns the inflater's unconsumed input to the pushback stream and subtracts it from
     * bytesRead, so the next reads see those bytes again; a new ZlibInflater then replaces the
     * used one. unread throws IOException when the bytes exceed the free pushback space.
     */
    public void pushBackRemaining()
            throws IOException {
        byte[] remainingInput = this.inflater.getRemainingInput();

        ((PushbackInputStream) this.input).unread(remainingInput, 0, remainingInput.length);
        this.bytesRead -= remainingInput.length;

        this.inflater = new ZlibInflater();
    }

    @Override
    protected void readTrailer()
            throws IOException {
        // Only the first 4 trailer bytes, the CRC-32, are compared; a mismatch throws code 127.
        byte[] tmpbuf = readBytes(TRAILER_SIZE);

        long crc = bytesToInt(tmpbuf, 0, 4) & 0xFFFFFFFFL;

        long s_total = bytesToInt(tmpbuf, 4, 4) & 0xFFFFFFFFL;
        if (crc != this.checksum.getValue()) {
            throw new ApiException(127, "The CRC-32 checksum is incorrect.");
        }
    }

    @Override
    public void close()
            throws IOException {
        // Repeated calls return at once. The CRC check runs before input is closed, so a mismatch
        // throws with closed still false and input still open.
        if (this.closed) {
            return;
        }
        if ((this.expectedCrc != 0) && (this.checksum != null)) {
            if (this.expectedCrc != this.checksum.getValue()) {
                throw new ApiException(127, "The CRC checksum is incorrect.");
            }
        }
        if (this.closeInput) {
            this.input.close();
        }
        this.closed = true;
    }
}
