package ZenriRel;

/**
 * Receives status messages and progress updates.
 *
 */
public interface ProgressListener2 {
	/**
	 * This is called when a status-message is reported.
	 * 
	 * @param a_code		The code.
	 * @param a_msg			The status-message.
	 */
	public void onStatus(int a_code, String a_msg);
	
	
	/**
	 * This is called when an update on progress is reported.
	 * 
	 * @param a_nrRecords		The number of records.
	 * @param a_nrSubQueries	The number of sub-queries.
	 */
	public void onProgress(long a_nrRecords, int a_nrSubQueries);
} /* ProgressListener2 */
