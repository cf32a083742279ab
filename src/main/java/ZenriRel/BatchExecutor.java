package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the rows of a query to the registered listeners in batches.
 */
class BatchExecutor extends ExecutorBase implements QueryExecutor {

  private List<QueryListener> listeners;
  private List<QueryListener> pool = new ArrayList<QueryListener>();
  private RowSource source;

  /**
   * Pre-fills the listener pool with packetSize listeners; zero or negative leaves it empty, and
   * createListener then builds new ones on demand.
   */
  BatchExecutor(int packetSize, QueryResult r, ColumnSetBase columns, RowSource source) {
    super(r, columns, false);
    this.source = source;
    while (packetSize-- > 0) {
      pool.add(new PooledQueryListener(this));
    }
  }

  /**
   * Reads at most one batch from the cursor and passes each row to every listener in order.
   * Returns true if at least one row was read, so a batch cut short by the end of the cursor still
   * counts.
   */
  private boolean runRows() throws Exception {
    ColumnDef[] colinfo = getColumnDefs();
    int nrows = getBatchSize();
    int row = 0;
    int ncols = colinfo.length;

    for (row = 0; row < nrows; row++) {
      if (getCursor().next()) {
        // A fresh array per row, so a later row never overwrites one a listener already got.
        Object[] r = new Object[ncols];
        for (int col = 0; col < ncols; col++) {
          r[col] = getCursor().getValue(col);
        }
        // With no listener added, rows are still consumed from the cursor but go nowhere.
        if (this.listeners != null) {
          for (QueryListener lr : this.listeners) {
            lr.onRow(r);
          }
        }
      }
      else {
        break;
      }
    }
    return (row > 0);
  }

  @Override
  public int getBatchSize() throws Exception {
    // A positive batch size from the settings wins; zero or negative falls back to the source's
    // fetch size.
    int rowid = ExecutorSettings.getBatchSize(this.getCursor());
    return (rowid > 0) ? rowid : this.source.getFetchSize();
  }

  /**
   * Forwards the next batch of rows to the listeners.
   * 
   * @return whether a record is returned or not. The cursor is modified an a side effect.
   * @throws Exception 
   */
  @Override
  public boolean fetchNext() throws Exception {
    return this.runRows();
  }

  /**
   * Relative get a value from a column. Mimic new API.
   */
  @Override
  public Object getValue(int column) throws Exception {
    return null;
  }

  /**
   * Absolute get a value from a column. Mimic new API.
   */
  @Override
  public Object getValue(int row, int col) throws Exception {
    return null;
  }

  @Override
  public ColumnSetBase getColumnSet() {
    return this.columns;
  }

  @Override
  public QueryListener createListener(String ik) throws Exception {
    // Takes the last pooled listener and removes it from the pool. Each pooled listener is handed
    // out once; init is called on every listener returned.
    QueryListener lr = null;
    if (this.pool.size() > 0) {
      lr = this.pool.get(this.pool.size() - 1);
      this.pool.remove(this.pool.size() - 1);
    }
    else {
      lr = new PooledQueryListener(this);
    }
    lr.init(ik);
    return lr;
  }

  @Override
  public void addListener(QueryListener l) {
    // The list is created on the first add; until then runRows skips forwarding.
    if (this.listeners == null) {
      this.listeners = new ArrayList<QueryListener>();
    }
    this.listeners.add(l);
  }
}
