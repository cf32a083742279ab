/*
 * Receives rows field by field: a header with the column count, then text or binary values.
 */
package ZenriRel;

public interface SalesforceRowCallback
{

	public void onHeader(int columnCount, String overflow);

	public void onField(String columnName, String originalName, String originalType, String fieldValue);

	public void onBinary(String columnName, String originalName, String originalType, byte[] fieldBytes);
}
