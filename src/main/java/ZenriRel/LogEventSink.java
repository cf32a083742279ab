/*
 * Listener that records one log entry per table and data file, with error details.
 */
package ZenriRel;

interface LogEventSink extends BaseEdiListener
{
	void logRecord(int logId, String table, String documentTypeCode, long recordCount, String dataFilePath, String errorCode, String errorMsg);
}
