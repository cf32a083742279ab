/*
 * Receives events from a running bulk operation. These cover job status with phase and error
 * count, progress row counts, and leveled info, warning, debug and note messages. They also cover
 * batch and record events, raw byte and boolean-flag payloads, and final result, summary and
 * finish notices. Every callback is abstract, so an implementer must supply all sixteen.
 */
package ZenriRel;

public interface SalesforceBulkCallback
{

	/**
	 * The status event carries the job id, the operation, its phase, an error count and a message.
	 */
	public void onStatus(final String id, final String operation, final String phase, final int errors, final String message);

	public void onInfo(final int level, final String message);

	public void onProgress(final String operation, final int rows, final String message);

	public void onWarning(final int level, final String message);

	public void onDebug(final int level, final String message);

	public void onData(final int type, final String operation, final int level, final String message, final String formatGroup, final byte[] bytes);

	public void onResult(final String type, final String message, final String exception);

	public void onBatch(final int level, final String operation, final String message);

	public void onRecord(final int type, final String operation, final int level, final String message);

	public void onRecordDone(final int type, final String operation, final int level, final String message);

	public void onFlags(final int type, final String operation, final int level, final String message, final boolean[] bytes);

	public void onNote(final int level, final String message);

	public void onNoteDetail(final int level, final String message);

	/**
	 * A byte payload arrives together with a key, a file name, a message and a boolean array.
	 */
	public void onBytes(final byte[] bytes, final String key, final String originalFileName, final String message, final boolean[] swap);

	public void onFinish(final String id);

	public void onSummary(final String text, final String queryLocator, final String message, final String summary, final String key);

}
