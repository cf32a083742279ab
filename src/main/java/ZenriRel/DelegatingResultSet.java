/*
 * Wraps another result and adds column metadata, one value reader per column and a type-code
 * filter on top of it. Scrolling and row-count queries go to the wrapped delegate when it
 * implements the matching interface; otherwise they answer with neutral defaults (0, false, or no
 * action). createColumnReaders needs columns filled first, and builds its readers in the same
 * index order. close drops all three arrays, so later calls see no columns.
 */
package ZenriRel;

public abstract class DelegatingResultSet extends DelegatingResult implements RowCountAware, ScrollableResult {
  protected boolean closed = false;
  protected ConnectionSettings properties;
  protected Logger connection;
  protected FieldMetadata[] columns;
  protected ValueConverter[] columnReaders;
  protected int[] columnFilter;
  protected boolean hideCustomerData;
  protected DelegatingResultSet(ConnectionSettings properties, Result source) {
    super(-1, source);
    this.properties = properties;
    this.connection = properties.getLogger();
    // The filter comes from the ignoretypeerrors property; an exception while parsing it is
    // discarded so construction still succeeds.
    this.hideCustomerData = this.properties.getBoolean("HideCustomerDataInExceptions", false);

    try {
      this.setColumnFilter(properties.getProperty("ignoretypeerrors"));
    } catch (Exception ignored) {
    }

  }
  @Override
  public void close() throws Exception {
    this.closed = true;
    // Clearing columns makes getColumnCount fall back to the wrapped result after close.
    this.columns = null;
    this.columnReaders = null;
    this.columnFilter = null;
    super.close();
  }
  @Override
  public FieldMetadata[] getColumns() throws Exception {
    return this.columns;
  }
  @Override
  public int getColumnCount() {
    return this.columns != null ? this.columns.length : super.getColumnCount();
  }
  @Override
  public int getRowCountHint() {
    return delegate instanceof RowCountAware ? ((RowCountAware)delegate).getRowCountHint() : 0;
  }
  @Override
  public int getTotalRows() throws Exception {
    // Only another DelegatingResultSet is asked, so the count walks down a chain of wrappers; any
    // other delegate yields 0.
    return delegate instanceof DelegatingResultSet ? ((DelegatingResultSet)delegate).getTotalRows() : 0;
  }
  @Override
  public boolean isNullAt(int index) throws Exception {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).isNullAt(index) : false;
  }
  @Override
  public int getCursorPosition() throws Exception {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).getCursorPosition() : 0;
  }
  @Override
  public void setPosition(int position) throws Exception {
    if (delegate instanceof ScrollableResult) {
      ((ScrollableResult)delegate).setPosition(position);
    }

  }
  @Override
  public int getMaxRows() throws Exception {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).getMaxRows() : 0;
  }
  @Override
  public boolean isAfterLast() throws Exception {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).isAfterLast() : false;
  }
  @Override
  public boolean isBeforeFirst() throws Exception {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).isBeforeFirst() : false;
  }
  @Override
  public boolean isLast() {
    return delegate instanceof ScrollableResult ? ((ScrollableResult)delegate).isLast() : false;
  }
  /**
   * Turns a comma-separated list of type names into type codes. An empty filter leaves
   * columnFilter null, which selects nothing. A "*" entry anywhere replaces the whole filter with
   * an empty array, which selects every type, so "a,*,b" selects all.
   */
  public void setColumnFilter(String filter) {
    this.columnFilter = null;
    if (!StringUtils.isEmpty(filter)) {
      String[] parts = StringUtils.split(filter, ',');
      this.columnFilter = new int[parts.length];

      for (int index = 0; index < parts.length; ++index) {
        String part = parts[index];
        if (part.equals("*")) {
          this.columnFilter = new int[0];
          return;
        }

        this.columnFilter[index] = SoapTypes.getTypeCode(part);
      }
    }

  }
  /**
   * A null filter selects nothing and an empty filter selects every type; otherwise the type must
   * equal one of the listed codes.
   */
  protected boolean isSelectedColumn(int type) {
    if (this.columnFilter == null) {
      return false;
    } else if (this.columnFilter.length == 0) {
      return true;
    } else {
      int[] filter = this.columnFilter;
      int count = filter.length;

      for (int index = 0; index < count; ++index) {
        int selected = filter[index];
        if (selected == type) {
          return true;
        }
      }

      return false;
    }
  }
  /**
   * Builds one reader per column at the same index, so columns must already be set. Columns whose
   * getLength reports 91, 92 or 93 get a date-time reader, and all others get the default reader.
   */
  protected void createColumnReaders() throws Exception {
    int count = this.columns.length;
    this.columnReaders = new ValueConverter[count];

    for (int index = 0; index < count; ++index) {
      FieldMetadata column = this.columns[index];
      switch (column.getLength()) {
        case 91:
        case 92:
        case 93:
          this.columnReaders[index] = DateTimeValueReader.create(this.properties, column);
          break;
        default:
          this.columnReaders[index] = DefaultValueReader.create(this.properties, column);
      }
    }

  }
}
