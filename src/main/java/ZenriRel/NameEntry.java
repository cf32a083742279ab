package ZenriRel;

import java.util.Vector;

// RelativeDistinguishedName ::= SET OF AttributeTypeAndValue; a Name is a SEQUENCE of them.
class NameEntry {
    public Vector<AttributeTypeAndValue> values = new Vector<>();

    public static void readList(DerReader reader, Vector<NameEntry> entries) {
        reader.beginSequence();
        while (reader.hasMore()) {
            NameEntry entry = new NameEntry();
            reader.beginSet();
            while (reader.hasMore()) {
                AttributeTypeAndValue value = new AttributeTypeAndValue();
                value.decode(reader);
                entry.values.add(value);
            }
            reader.endSet();
            entries.add(entry);
        }
        reader.endSequence();
    }
}
