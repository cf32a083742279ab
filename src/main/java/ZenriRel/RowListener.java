/*
 * Declares one callback that receives a row count, a total row count and a boolean array.
 */
package ZenriRel;

public interface RowListener extends BaseEdiListener
{
	public void onRow(int rowCount, int totalRowCount, boolean[] delRows);
}
