/*
 * Wraps an optional Result and forwards navigation, metadata, value reads, closing and handler
 * setup to it. With no delegate, these methods fall back to empty answers (false, null, zero or an
 * empty column array) or do nothing. The update count is never forwarded; it reports the index
 * given at construction.
 */
package ZenriRel;

public class DelegatingResult implements Result {

  public DelegatingResult(int index, Result result) {
    this.index = index;
    this.delegate = result;
  }

  @Override
  public boolean previous() throws Exception {
    if (delegate == null) return false;
    return this.delegate.previous();
  }

  @Override
  public boolean next() throws Exception {
    if (delegate == null) return false;
    return this.delegate.next();
  }

  @Override
  public boolean seek(int index) throws Exception {
    if (delegate == null) return false;
    return this.delegate.seek(index);
  }

  @Override
  public void close() throws Exception {
    if (delegate != null) this.delegate.close();
  }

  @Override
  public FieldMetadata[] getColumns() throws Exception {
    if (delegate == null) return new FieldMetadata[0];
    return this.delegate.getColumns();
  }

  @Override
  public Object getValue(int column) throws Exception {
    if (delegate == null) return null;
    return this.delegate.getValue(column);
  }

  @Override
  public Object getValue(int column, int row) throws Exception {
    if (delegate == null) return null;
    return this.delegate.getValue(column, row);
  }

  @Override
  public int getColumnCount() {
    if (delegate == null) return 0;
    return this.delegate.getColumnCount();
  }

  @Override
  public int getUpdateCount() throws Exception {
    // Returns the constructor's index rather than the delegate's update count, so a null delegate
    // still yields it.
    return this.index;
  }

  @Override
  public void setHandler(ResultHandler handler) {
    if (delegate != null) this.delegate.setHandler(handler);
  }

  private int index = -1;
  /**
   * Protected so subclasses can reach the wrapped result; null makes the forwarding methods return
   * their empty answers.
   */
  protected Result delegate = null;
}
