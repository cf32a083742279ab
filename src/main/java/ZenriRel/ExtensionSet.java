package ZenriRel;

import java.util.Vector;

// A list of extensions read under its own tag.
class ExtensionSet {
    public int tag;
    public Vector<ProtoEntry> entries = new Vector<ProtoEntry>();

    public ExtensionSet(int tag) {
        this.tag = tag;
    }

    public void decode(DerReader reader) {
        reader.beginTagged(tag);
        while (reader.hasMore()) {
            ProtoEntry entry = new ProtoEntry();
            entry.decode(reader);
            entries.add(entry);
        }
        reader.endTagged();
    }
}
