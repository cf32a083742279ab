/*
 * Reads and writes a string followed by bytes inside one sequence, in the same order both ways.
 * Both fields default to empty.
 */
package ZenriRel;

class TextBlobSerializer {
    public String m_text;
    public byte[] m_data;

    public TextBlobSerializer() {
      m_text = "";
      m_data = ThreadUtil.EMPTY_BYTES;
    }

    public void readFrom(DerReader xml) {
      xml.beginSequence();
      m_text = xml.readString();
      m_data = xml.readBytes();
      xml.endSequence();
    }

    public void writeTo(XmlWriter writer) {
      writer.beginSequence();
      writer.writeString(m_text);
      writer.writeBytes(m_data);
      writer.endSequence();
    }
  };
