package ZenriRel;

public class DelegatingResult implements Result {

  public DelegatingResult(int index, Result result) {
    this.index = index;
    this.delegate = result;
  }

  @Override
  public boolean isValid() throws Exception {
    if (delegate == null) return false;
    return this.delegate.isValid();
  }

  @Override
  public boolean isDone() throws Exception {
    if (delegate == null) return false;
    return this.delegate.isDone();
  }

  @Override
  public boolean seek(int index) throws Exception {
    if (delegate == null) return false;
    return this.delegate.seek(index);
  }

  @Override
  public void reset() throws Exception {
    if (delegate != null) this.delegate.reset();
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
  public Object getValueAt(int column, int row) throws Exception {
    if (delegate == null) return null;
    return this.delegate.getValueAt(column, row);
  }

  @Override
  public int getCount() {
    if (delegate == null) return 0;
    return this.delegate.getCount();
  }

  @Override
  public int getIndex() throws Exception {
    return this.index;
  }

  @Override
  public void setListener(ResultHandler handler) {
    if (delegate != null) this.delegate.setListener(handler);
  }

  private int index = -1;
  private Result delegate = null;
}
