/*
 * Holds a byte array and, on write, passes it whole to the sink. A null or empty array writes
 * nothing, and getLength reports -1 regardless of size.
 */
package ZenriRel;

final class BufferedByteSource extends AbstractNodeHolder {
    private byte[] m_buffer;
    private ByteRangeWriter m_sink;

    public BufferedByteSource(byte[] buffer, ByteRangeWriter sink) {
        super(null);
        m_buffer = buffer;
        m_sink   = sink;
    }

    @Override
    public void write() throws RuntimeException {
        if (m_buffer == null || m_buffer.length == 0)
            return;

        m_sink.writeBytes(m_buffer, 0, m_buffer.length);
    }

    @Override
    public long getLength() {
        return -1;
    }
}
