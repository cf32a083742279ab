/*
 * Reads a DER sequence holding one string and an optional byte field into the public fields.
 */
package ZenriRel;

class FieldReader
{
	// output values
	public String   text = "";
	public byte[]   data = null;
	
	public void readFrom(DerReader reader)
	{
		reader.beginSequence();
		this.text = reader.readString();
		if (reader.hasMore()) this.data = reader.readBytes();
		reader.endSequence();
	}
}
