/*
 * Declares five callbacks: row counts, progress percentage, single values, column names, and raw
 * data with a query and a job id.
 */
package ZenriRel;

public interface StreamCallback2
{
	public void onRows(int rowCount, boolean[] deletedRows);

	public void onStatus(int percentComplete);

	public void onValue(String colName, int len, int colOrdinal, String value, boolean[] rowsSelected);

	public void onNames(String[] columnName, boolean[] rowsSeleceted);

	public void onData(byte[] server, String query, long Connection, int jobId);
}
