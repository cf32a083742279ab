package ZenriRel;

class CacheEntryData {
    public CacheEntry m_entry;
    public byte[] m_data;

    public CacheEntryData() {
        m_entry = new CacheEntry();
        m_data = new byte[0];
    }

    public void readFrom(DerReader xml) {
      xml.enterRecord();
      m_entry.readFrom(xml);
      m_data = xml.readByteArray();
      xml.leaveRecord();
    }

    public void writeTo(XmlWriter writer) {
      writer.beginRecord();
      m_entry.writeTo(writer);
      writer.writeByteArray(m_data);
      writer.endRecord();
    }
  };
