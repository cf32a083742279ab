package ZenriRel;

import java.util.ArrayList;
import java.util.List;

abstract class BaseRecordHandler {

  protected final List<Object[]> rows = new ArrayList<Object[]>();

  protected abstract void handle(Result result) throws Exception;

  protected void handleRows(Result result) throws Exception {
    int columns = result.getColumns().length;
    for (int row = 0; result.seek(row); row++) {
      Object[] values = new Object[columns];
      for (int column = 0; column < columns; column++) {
        values[column] = result.getValue(column);
      }
      rows.add(values);
    }
  }
}
