package ZenriRel;

// The cursor and columns an executor reads its rows from.
abstract class ExecutorBase {
  protected final ColumnSetBase columns;
  private final QueryResult cursor;
  private final boolean cursorColumns;

  protected ExecutorBase(QueryResult cursor, ColumnSetBase columns, boolean cursorColumns) {
    this.cursor = cursor;
    this.columns = columns;
    this.cursorColumns = cursorColumns;
  }

  protected QueryResult getCursor() {
    return this.cursor;
  }

  protected ColumnDef[] getColumnDefs() throws Exception {
    if (this.cursorColumns || this.columns == null) {
      return this.cursor.getColumns();
    }
    this.columns.ensureColumns();
    return this.columns.columns;
  }
}
