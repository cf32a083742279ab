package ZenriRel;

// Receives the rows a QueryExecutor forwards, after being bound to an id with init.
public interface QueryListener {
  void init(String id) throws Exception;

  void onRow(Object[] row) throws Exception;
}
