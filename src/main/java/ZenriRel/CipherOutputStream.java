/*
 * Collects written bytes into a one-block buffer and runs the cipher built from a BlockEngine over
 * each full block, handing whatever is left to the cipher's finish step in drain. The constructors
 * configure the engine, then call reset, which clears the buffer and creates the cipher from the
 * stored key and IV. writeByte and update share buffer2 and bufferPos and transform a full block
 * only when more input arrives, so drain always has between zero and one block pending. drain ends
 * with reset, so the same instance can start a new run with the same key and IV.
 */
package ZenriRel;

public class CipherOutputStream extends AbstractByteTransformer
{    
    private BlockEngine engine;
    private ByteCodec2 cipher;
    private byte[] key, iv, buffer2;
    private int bufferPos;

    private CipherOutputStream()
    {
    }

    public CipherOutputStream(BlockEngine cipher, byte[] key) throws MlKemException
    {
        // Defaults: a 16-byte all-zero IV, an offset of half the block size in bits (64 for a
        // 128-bit block), and 3 as the padding argument.
        this(cipher, key, new byte[16], cipher.getBlockBits() / 2, 3);
    }

    public CipherOutputStream(BlockEngine cipher, byte[] key, byte[] iv, int offset, int length) throws MlKemException 
    {
        // The offset argument goes into the inherited count field and is not otherwise used here.
        this.count = offset;
        this.engine = cipher;
        this.engine.setMode(1);
        this.engine.setPadding(length);
        this.key = key;
        this.iv = iv;
        // One block in bytes, for example 16 for a 128-bit block; every transform call works on
        // exactly this many bytes.
        this.buffer2 = new byte[cipher.getBlockBits() / 8];
        // The cipher field is still null here, so reset always creates the first cipher.
        reset();
    }

    @Override
    public void reset() throws MlKemException
    {
        this.bufferPos = 0;
        for (int i = 0; i < this.buffer2.length; i++)
        {
            this.buffer2[i] = 0;
        }

        // An existing cipher that is still ready is kept; only a missing or finished one is
        // replaced.
        if (this.cipher == null || !this.cipher.isReady())
        {
            this.cipher = this.engine.createCipher(this.key, this.iv);
        }
    }

    public void writeByte(byte b) throws MlKemException
    {
        // A full buffer is encrypted only when another byte follows, so the final block stays
        // buffered for drain to pass to finish.
        if (this.bufferPos == this.buffer2.length)
        {
            try
            {
                this.cipher.transform(this.buffer2, 0, this.buffer2.length, this.buffer2, 0);
            }
            catch (Exception e)
            {
                // Any cipher failure is rethrown as MlKemException carrying only the original
                // exception's text.
                throw new MlKemException(e.toString());
            }
            this.bufferPos = 0;
        }
        this.buffer2[this.bufferPos++] = b;
    }

    @Override
    protected void update(byte[] b, int off, int length) throws MlKemException
    {
        int buffSize = this.buffer2.length;
        int gapLen = buffSize - this.bufferPos;

        // Strictly greater: input that exactly fills the gap is just copied, so with a 16-byte
        // block, bufferPos 10 and length 6 the buffer ends full and untransformed.
        if (length > gapLen)
        {
            System.arraycopy(b, off, this.buffer2, this.bufferPos, gapLen);
            try
            {
                this.cipher.transform(this.buffer2, 0, buffSize, this.buffer2, 0);
            }
            catch (Exception e)
            {
                throw new MlKemException(e.toString());
            }
            this.bufferPos = 0;
            length -= gapLen;
            off += gapLen;

            // Leaves between 1 and buffSize bytes for the final copy. Example with 16-byte blocks:
            // bufferPos 0, length 40 fills and transforms one block (length 24), the loop
            // transforms one more (length 8), and 8 bytes are buffered.
            while (length > buffSize)
            {
                try
                {
                    // Reads whole blocks straight from the caller's array; the output is written
                    // into buffer2.
                    this.cipher.transform(b, off, buffSize, this.buffer2, 0);
                    length -= buffSize;
                    off += buffSize;
                }
                catch (Exception e)
                {
                    throw new MlKemException(e.toString());
                }
            }
        }

        // After the branch above, length never exceeds the free space in buffer2, so this copy
        // stays in bounds.
        System.arraycopy(b, off, this.buffer2, this.bufferPos, length);
        this.bufferPos += length;
    }

    @Override
    protected byte[] drain() throws MlKemException
    {
        byte[] result;
        try
        {
            result = this.cipher.finish(this.buffer2, 0, this.bufferPos);
        }
        catch (Exception e)
        {
            throw new MlKemException(e.toString());
        }

        // When a full block was pending, only the first block-length bytes of the finish output
        // are returned.
        if (this.bufferPos == this.engine.getBlockBits() / 8)
        {
            byte[] resultCopy = new byte[this.engine.getBlockBits() / 8];
            System.arraycopy(result, 0, resultCopy, 0, resultCopy.length);
            result = resultCopy;
        }

        // Clears the buffer so the next run starts empty; the cipher is recreated only if it is no
        // longer ready.
        reset();
        return result;
    }
}
