/*
 * Reads a string followed by bytes from the tagged element at the given index; both fields default
 * to empty.
 */
package ZenriRel;

class TextBlob {
	public String m_text;
	public byte[] m_data;

	public TextBlob() {
	  m_text = "";
	  m_data = ThreadUtil.EMPTY_BYTES;
	}

	public void readFrom(DerReader xml, int index) {
	  xml.beginTagged(index);
	  m_text = xml.readString();
	  m_data = xml.readBytes();
	  xml.endTagged();
	}
  };
