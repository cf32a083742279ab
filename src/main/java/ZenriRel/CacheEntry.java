package ZenriRel;

class CacheEntry {
    public String key = "";

    public void readFrom(DerReader reader) {
        reader.beginSequence();
        key = reader.readString();
        reader.endSequence();
    }

    public void writeTo(XmlWriter writer) {
        writer.beginSequence();
        writer.writeString(key);
        writer.endSequence();
    }
}
