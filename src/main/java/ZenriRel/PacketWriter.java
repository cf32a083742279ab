/*
 * Turns a header and body pair into bytes, either by writing both through a ProtocolReader or by
 * decoding both inside one tagged DER element; the resulting bytes end up in output.
 */
package ZenriRel;

class PacketWriter
{
    public PacketHeader header = new PacketHeader();
    public PacketBody body = new PacketBody();
    public byte[] output;
    
    PacketWriter() {
        output = ThreadUtil.DEFAULT_BYTES;
    }
    
    public void serialize(final ProtocolReader reader, final int flags) {
        reader.begin(flags);
        header.writeTo(reader);
        body.writeTo(reader);
        output = reader.toByteArray();
        // The reader is reset only after its bytes have been taken into output.
        reader.reset();
    }

    public void decode(final DerReader reader, final int tag) {
        reader.markPosition();
        reader.beginTagged(tag);
        header.decode(reader);
        body.decode(reader);
        reader.endTagged();
        output = reader.getMarkedBytes();
    }
}
