/*
 * Declares eight callback methods, overloaded under the names a and b, whose parameters carry
 * entry names, positions, OS type, tag data, comments and raw bytes.
 */
package ZenriRel;

public interface ArchiveEventListener {
	public void a(int fileNumber, String filename);
	public void a(int number, String entryName, int oSType, String tagData, String archivePosition, 
					   String entryPosition, String comment, boolean encrypted, byte[] data, String encoding, int propagateEnable);  
	
	public void a(String entryName, int oSType, int resume, String tagData);
	
	public void b(String entryName, int oSType, int resume, String tagData);

	public void a(String archivePosition, int number, String entryPosition);

	/**
	 * The boolean[] parameter here and in the b overload below lets an implementation set its
	 * element for the caller to read after the call returns.
	 */
	public void a(String entryName, int type, byte[] data, String archivePosition, String entryPosition, String comment, boolean[] resume);
	
	public void b(String entryName, int type, byte[] data, String archivePosition, String entryPosition, String comment, boolean[] resume);

	public void b(String archivePosition, int number, String entryPosition);	
	
}
