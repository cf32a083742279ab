package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A reusable listener of an executor's pool: init binds it to an id and empties the rows it has kept.
class PooledQueryListener implements QueryListener {
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private String id;

  PooledQueryListener(QueryExecutor owner) {
  }

  @Override
  public void init(String id) {
    this.id = id;
    this.rows.clear();
  }

  @Override
  public void onRow(Object[] row) {
    this.rows.add(row);
  }
}
