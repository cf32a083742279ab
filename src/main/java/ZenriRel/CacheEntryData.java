/*
 * Pairs a cache entry with a byte payload, and reads or writes them as one sequence: the entry
 * first, then the bytes.
 */
package ZenriRel;

class CacheEntryData {
    public CacheEntry m_entry;
    public byte[] m_data;

    public CacheEntryData() {
        m_entry = new CacheEntry();
        m_data = new byte[0];
    }

    public void readFrom(DerReader xml) {
      xml.beginSequence();
      m_entry.readFrom(xml);
      m_data = xml.readBytes();
      xml.endSequence();
    }

    public void writeTo(XmlWriter writer) {
      writer.beginSequence();
      m_entry.writeTo(writer);
      writer.writeBytes(m_data);
      writer.endSequence();
    }
  };
