package ZenriRel;

class ReaderSettings
{
	public boolean enabled = false;
	public int limit = -1;

	public void readFrom(DerReader iReader)
	{
		iReader.enterSequence();
		if (iReader.hasNext()) {
			enabled = iReader.readBoolean();
		}
		if (iReader.hasNext()) {
			limit = iReader.readInt();
		}
		iReader.exitSequence();
	}
	
}
