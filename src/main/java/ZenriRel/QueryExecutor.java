package ZenriRel;

// Hands the rows of a query's cursor on to listeners, one batch per fetchNext.
public interface QueryExecutor {
  int getBatchSize() throws Exception;

  boolean fetchNext() throws Exception;

  Object getValue(int column) throws Exception;

  Object getValue(int row, int col) throws Exception;

  ColumnSetBase getColumnSet();

  QueryListener createListener(String id) throws Exception;

  void addListener(QueryListener listener);
}
