package ZenriRel;

import java.util.Vector;

// A set of attributes under a context tag; each attribute is kept encoded.
class TaggedTrailer {
    public int tag = 0xA1;
    public Vector<byte[]> attributes = new Vector<>();

    public void readFrom(DerReader reader) {
        reader.beginTagged(tag);
        while (reader.hasMore()) {
            attributes.add(reader.readEncoded());
        }
        reader.endTagged();
    }
}
