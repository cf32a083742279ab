package ZenriRel;

import java.util.Vector;

// Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }
class ProtoEntry {
    public String name = "";
    public boolean critical = false;
    public byte[] data = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader) {
        reader.beginSequence();
        name = reader.readOid();
        critical = reader.peekTag() == 0x01 && reader.readBoolean();
        data = reader.readOctetString();
        reader.endSequence();
    }

    public void encode(XmlWriter writer) {
        writer.beginSequence();
        writer.writeOid(name);
        if (critical) {
            writer.writeTaggedBytes(0x01, new byte[] { (byte) 0xFF });
        }
        writer.writeBytes(data);
        writer.endSequence();
    }

    public static void readList(DerReader reader, Vector<ProtoEntry> entries) {
        reader.beginSequence();
        while (reader.hasMore()) {
            ProtoEntry entry = new ProtoEntry();
            entry.decode(reader);
            entries.add(entry);
        }
        reader.endSequence();
    }

    public static void writeList(Vector<ProtoEntry> entries, XmlWriter writer) {
        writer.beginSequence();
        for (ProtoEntry entry : entries) {
            entry.encode(writer);
        }
        writer.endSequence();
    }
}
