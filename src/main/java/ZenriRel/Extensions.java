package ZenriRel;

import java.util.Vector;

// Extensions ::= SEQUENCE OF Extension, read under an explicit context tag.
class Extensions {
    public Vector<ProtoEntry> entries = new Vector<>();

    public void decode(DerReader reader, int tag) {
        reader.beginTagged(tag);
        ProtoEntry.readList(reader, entries);
        reader.endTagged();
    }
}
