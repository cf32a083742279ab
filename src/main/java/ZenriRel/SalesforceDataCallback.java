/*
 * Receives streamed results: a start per table, each column value with its text and type details,
 * and raw byte chunks.
 */
package ZenriRel;

public interface SalesforceDataCallback
{

	void onStart(final int tableIndex, final String storedResultId);

	void onValue(final int columnIndex, final String displayText, final int messageSize, final String type, final String formattedType, final String detail, final int liveType);

	void onChunk(final byte[] chunkArray);
}
