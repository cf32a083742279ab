package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Composes {@link SymmetricCipher} to encrypt writes to the underlying output stream. Buffers up to 8192 bytes before
 * encrypting. Always encrypts in CBC mode with PKCS7 padding, with the IV included in the output.
 * <p>
 * Flush encrypts the bytes buffered so far; close encrypts the last block and closes the underlying stream.
 */
class EncryptingOutputStream extends OutputStream {

    private SymmetricCipher cipher;
    private OutputStream out;
    /** Buffer raw bytes up to this many before encrypting. */
    private byte[] buffer;
    /** The number of bytes that have been buffered since the last encryption flush. */
    private int bufferPos;

    /**
     * Initialize.
     * 
     * @param out
     *            the output stream to wrap
     * @param key
     *            the key to use for encryption
     */
    public EncryptingOutputStream(OutputStream out, byte[] key) {
        this.out = out;
        cipher = new SymmetricCipher();
        cipher.setCipherMode("CBC");
        cipher.setPaddingMode("PKCS7");
        cipher.setKey(key);
        cipher.config("IncludeIV=true");
        // 8k chunks max
        buffer = new byte[8192];
        bufferPos = 0;
    }

    /**
     * Encrypts only the first bufferPos bytes. A partial buffer is copied so the cipher never sees
     * stale bytes left from an earlier block. When nothing is buffered, an empty array is still
     * passed to the cipher. bufferPos is reset so the next write starts at the front of the
     * buffer.
     */
    private void flushBlock(boolean lastBlock) throws IOException {
        byte[] result;
        if (bufferPos < buffer.length) {
            // a partial block, flushing after EOF or because the client called flush
            byte[] copy = new byte[bufferPos];
            System.arraycopy(buffer, 0, copy, 0, bufferPos);
            result = cipher.encrypt(copy, lastBlock);
        } else {
            // a full block, flushing after it simply became full
            result = cipher.encrypt(buffer, lastBlock);
        }
        out.write(result, 0, result.length);
        bufferPos = 0; // reset

    }

    @Override
    /**
     * Write bytes to the underlying output stream, encrypting the buffer each time it is full.
     * 
     * @param chunk
     * @param index
     * @param len
     * @throws IOException
     */
    public void write(byte[] chunk, int index, int len) throws IOException {
        int written = 0;
        while (written < len) {
            // A full buffer is encrypted only when more bytes arrive. So a buffer filled exactly
            // by the last write stays pending, and close encrypts it as the padded last block.
            if (bufferPos == buffer.length) {
                // buffer is full: encrypt it as a block that is not the last one
                flushBlock(false);
            }
            // Copies no more than the free space. For example, with 8000 bytes buffered and len
            // 500, 192 bytes fill the buffer, it is flushed, then the remaining 308 are copied.
            int want = Math.min(buffer.length - bufferPos, len - written);
            System.arraycopy(chunk, index + written, buffer, bufferPos, want);
            bufferPos += want;
            written += want;
        }
    }

    /**
     * Write a single byte by passing a one byte array to the array write.
     * 
     * @param b
     *            the byte to write.
     * @throws IOException
     */
    @Override
    public void write(int b) throws IOException {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) b;
        write(bytes, 0, 1);
    }

    /**
     * Encrypts the buffered bytes as a block that is not the last one and flushes the underlying stream.
     * 
     */
    @Override
    public void flush() throws IOException {
        flushBlock(false);
        this.out.flush();
        super.flush();
    }

    @Override
    public void close() throws IOException {
        // Runs even when nothing is buffered, so the padded final block is always written before
        // the underlying stream closes.
        flushBlock(true); // the last block gets the padding
        this.out.close();
        super.close();
    }

}
