package ZenriRel;

class TextBlobSerializer {
    public String m_text;
    public byte[] m_data;

    public TextBlobSerializer() {
      m_text = "";
      m_data = ThreadUtil.EMPTY_BYTES;
    }

    public void readFrom(DerReader xml) {
      xml.enterRecord();
      m_text = xml.readString();
      m_data = xml.readBytes();
      xml.leaveRecord();
    }

    public void writeTo(XmlWriter writer) {
      writer.beginRecord();
      writer.writeString(m_text);
      writer.writeBytes(m_data);
      writer.endRecord();
    }
  };
