package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

// HTTP/3 SETTINGS frame (RFC 9114, 7.2.4): identifier/value pairs, both variable-length integers.
class Http3Settings extends Record
{
    private final Map<Long, Long> settings = new LinkedHashMap<>();

    public Http3Settings()
    {
        this.offset = 0x04;
    }

    @Override
    protected void beforeWrite()
    {
        PacketBuffer buffer = new PacketBuffer();
        for (Map.Entry<Long, Long> e : settings.entrySet())
        {
            buffer.writeVarLong(e.getKey());
            buffer.writeVarLong(e.getValue());
        }
        this.setRawBytes(buffer.toByteArray());
    }

    @Override
    protected void afterRead()
    {
        settings.clear();
        PacketBuffer buffer = new PacketBuffer(this.bytes);
        while (buffer.remaining() > 0)
        {
            long id = buffer.readVarLong();
            settings.put(id, buffer.readVarLong());
        }
    }

    @Override
    public String toString()
    {
        return "[Http3.Settings] Length(" + bytes.length + "), Settings(" + settings + ")";
    }
}
