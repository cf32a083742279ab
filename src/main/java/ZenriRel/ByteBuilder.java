/*
 * Growable byte buffer. Bytes are appended at the end, the backing array grows a quarter beyond
 * what is needed, and toByteArray returns a copy cut to the written length.
 */
package ZenriRel;

class ByteBuilder
{

    ByteBuilder()
    {
        buffer = new byte[256];
        mark = -1;
    }

    ByteBuilder append(byte abyte0[])
    {
        append(abyte0, 0, abyte0.length);
        return this;
    }

    /**
     * Copies the bytes from index i up to but not including j, so j is an end index rather than a
     * count; a null array is ignored.
     */
    ByteBuilder append(byte abyte0[], int i, int j)
    {
        if(abyte0 != null)
        {
            int k = j - i;
            ensureCapacity(k);
            System.arraycopy(abyte0, i, buffer, length, k);
            length += k;
        }
        return this;
    }

    ByteBuilder appendInt(int i)
    {
        byte abyte0[] = ByteConverter.toBytes(i);
        append(abyte0);
        return this;
    }

    private void ensureCapacity(int i)
    {
        int j = length + i;
        if(buffer.length < j)
            try
            {
                // Grows to the needed size plus a quarter; e.g. 250 bytes in a 256 buffer plus 20
                // more needs 270 and gets 337.
                byte abyte0[] = new byte[j + j / 4];
                System.arraycopy(buffer, 0, abyte0, 0, length);
                buffer = abyte0;
            }
            catch(OutOfMemoryError _ex)
            {
                // Heap exhaustion during growth surfaces as an ErrorCodeException instead of an
                // Error.
                throw new ErrorCodeException("Java heap space out of memory.");
            }
    }

    byte[] toByteArray()
    {
        byte abyte0[] = new byte[length];
        System.arraycopy(buffer, 0, abyte0, 0, length);
        return abyte0;
    }

    @Override
    public String toString()
    {
        // Decodes only the written bytes, not the spare capacity.
        return ByteConverter.toText(buffer, 0, length);
    }

    private byte buffer[];
    private int length;
    private int mark;
}
