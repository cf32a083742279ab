package ZenriRel;

// HTTP/3 HEADERS frame (RFC 9114, 7.2.2): the payload is a QPACK-encoded field section.
class Http3HeadersFrame extends Record
{
    public Http3HeadersFrame()
    {
        this.offset = 0x01;
    }

    @Override
    public String toString()
    {
        return "[Http3.Headers] Length(" + bytes.length + "), FieldSection(" + StringUtil2.toHex(bytes) + ")";
    }
}
