package ZenriRel;

/**
 * Implemented by clients to receive status updates.
 */
public interface ProgressListener
{
	void onStep(int msg,String text);

	/**
	 * The rows processed count is a long, while the total is an int.
	 */
	void onCount(long rowsProcessed, int totalRows);
}
