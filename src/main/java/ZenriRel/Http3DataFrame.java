package ZenriRel;

/**
 * HTTP/3 DATA frame.
 */
class Http3DataFrame extends Record
{
    /**
     * Default constructor that sets the offset to 0.
     */
    public Http3DataFrame()
    {
        // A new frame starts at offset 0; setData stores the payload through setRawBytes.
        this.offset = 0;
    }

    /**
     * Returns the DATA payload.
     * @return The DATA payload.
     */
    public byte[] getData() { return bytes; }

    /**
     * Sets the DATA payload.
     * @param data The DATA payload.
     */
    public void setData(byte[] data) { setRawBytes(data); }

    /**
     * Returns a string representation of the frame.
     * @return String representation of the frame.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The whole payload is written out as hex, so the string grows with the frame size.
        sb.append("[Http3.Data] Length(" + bytes.length + "), Payload(" + StringUtil2.toHex( bytes) + ")");
        return sb.toString();
    }
}
