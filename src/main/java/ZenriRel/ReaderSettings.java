/*
 * Reads an optional enabled flag and limit from a DER sequence; defaults stay false and -1.
 */
package ZenriRel;

class ReaderSettings
{
	public boolean enabled = false;
	public int limit = -1;

	public void readFrom(DerReader iReader)
	{
		iReader.beginSequence();
		if (iReader.hasMore()) {
			enabled = iReader.readBoolean();
		}
		if (iReader.hasMore()) {
			limit = iReader.readInt();
		}
		iReader.endSequence();
	}
	
}
