/*
 * Keeps a circular byte buffer in which m_nTail is the next write index and m_nFilled counts bytes
 * written but not yet read. putByte, copyMatch and fillFrom append at the tail, and readTo removes
 * the oldest unread bytes.
 */
package ZenriRel;

/**
 * A window over bytes. Fill, mark used and read interface. 
 */
public class SlidingWindow
{
    /**
     * Construct backbuffer of given size. 
     * Positions wrap with a mask, so the size must be a power of two.
     * @param size size of the buffer.
     */
    public SlidingWindow(int size)
    {
        m_nSize = size;
        m_nMask = size - 1;
        m_buffer = new byte[size];
        m_nFilled = 0;
        m_nTail = 0;
    }

    public void putByte(int b)
    {
        ++m_nFilled;
        m_buffer[m_nTail++] = (byte)b;
        m_nTail &= m_nMask;
    }

    /**
     * Copy byte by byte, wrapping both positions around the buffer.
     */
    private void copyOverlap(int s, int count, int delta)
    {
        for (int i = 0; i < count; i++)
        {
            m_buffer[m_nTail++] = m_buffer[s++];
            m_nTail &= m_nMask;
            s &= m_nMask;
        }
    }
    
    /**
     * Copy count bytes from delta bytes back, using System.arraycopy
     * when nothing wraps or overlaps.
     */
    public void copyMatch(int count, int delta)
    {
        m_nFilled += count;
        // Subtraction binds before &, so source is (tail - delta) masked; size 16, tail 3 and
        // delta 5 give 14. If source or tail lies past size - count the copy could run off the
        // end, so it goes byte by byte with wrapping.
        int source = m_nTail - delta & m_nMask;
        int limit = m_nSize - count;

        if (source > limit || m_nTail >= limit)
            copyOverlap(source, count, delta);
        else
        {
            // When count exceeds delta the regions overlap, and a forward byte copy repeats the
            // last delta bytes; delta 1 with count 4 writes one byte four times.
            if (count <= delta)
            {
                System.arraycopy(m_buffer, source, m_buffer, m_nTail, count);
                m_nTail += count;
            }
            else
                for (int i = 0; i < count; i++) // this == RLE
                    m_buffer[m_nTail++] = m_buffer[source + i];
        }
    }

    public int fillFrom(InputBuffer inBuf, int count) throws ClientException
    {
        if (m_nSize - m_nFilled < count)
            count = m_nSize - m_nFilled;
        
        if (inBuf.available() < count)
            count = inBuf.available();
        // Example: size 8, tail 6, two bytes filled, count 5 with enough input. Two bytes go to
        // 6-7 and three to 0-2, and tail becomes 3; the second read happens only if the first
        // filled its whole part.
        int left = m_nSize - m_nTail;
        int filled;
        if (count > left)
        {

            filled = inBuf.read(m_buffer, m_nTail, left);
            if (filled == left)
                filled += inBuf.read(m_buffer, 0, count - left);

        }
        else
            filled = inBuf.read(m_buffer, m_nTail, count);
        
        m_nTail = m_nTail + filled & m_nMask;
        m_nFilled += filled;
        return filled;
    }

    public int getFreeSpace()
    {
        return m_nSize - m_nFilled;
    }

    public int getFilled()
    {
        return m_nFilled;
    }

    public int readTo(byte[] outBuf, int outPtr, int count) throws ClientException
    {
        int hand = m_nTail;
        if (count > m_nFilled)
        {
            count = m_nFilled;
        }
        else
        {
            // hand is where the oldest count unread bytes end. Example: size 8, tail 2, five
            // filled and count 4 give hand 1 and n 3, so bytes 5-7 are copied, then byte 0.
            hand = m_nTail - m_nFilled + count & m_nMask;
        }
        int avail = count;
        int n = count - hand;
        if (n > 0)
        {
            System.arraycopy(m_buffer, m_nSize - n, outBuf, outPtr, n);
            outPtr += n;
            count = hand;
        }
        System.arraycopy(m_buffer, hand - count, outBuf, outPtr, count);
        m_nFilled -= avail;
        if (m_nFilled < 0)
        {
            throw new ClientException(199, "window not filled");
        }
        return avail;
    }

    private int m_nFilled;
    private byte m_buffer[];
    private int m_nMask;
	private int m_nSize;
    private int m_nTail;
}
