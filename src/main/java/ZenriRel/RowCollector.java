/*
 * Builds rows from streamed callbacks: values join the current row until a row end stores it and
 * starts a new one; getRows returns null before the first row end.
 */
package ZenriRel;

import java.util.Vector;

class RowCollector
  implements RowSink
{
  private Vector<Vector> rows;
  private Vector currentRow;
  
  @Override
  public void onColumnValue(String value)
  {
    if (currentRow == null) {
      currentRow = new Vector();
    }
    currentRow.add(value);
  }
  
  @Override
  public void onRowEnd()
  {
    if (rows == null) {
      rows = new Vector();
    }
    rows.add(currentRow);
    currentRow = null;
  }
  
  public Vector<Vector> getRows()
  {
    return rows;
  }
}
