package ZenriRel;

import java.util.Vector;

// A constructed element whose child items are kept encoded.
class DerItemList {
    public int tag = -1;
    public Vector<byte[]> items = new Vector<>();

    public void decode(DerReader reader) {
        int actual = reader.peekTag();
        reader.beginTagged(tag < 0 ? actual : tag);
        tag = actual;
        items.clear();
        while (reader.hasMore()) {
            items.add(reader.readEncoded());
        }
        reader.endTagged();
    }
}
