package ZenriRel;

import java.util.ArrayList;

class SortedRowSink implements ExecuteOptions
{
  private final ArrayList<ConfigMap> rows = new ArrayList<ConfigMap>();
  private final ConnectionContext settings;
  private final ExecuteOptions next;


  /**
   * Constructor
   * @param next
   * @param settings
   */
  public SortedRowSink(ExecuteOptions next, ConnectionContext settings)
  {
    this.next = next;
    this.settings = settings;
  }


  /**
   * Adds a row to "out"
   * @see ZenriRel.ExecuteOptions#addRow(ZenriRel.ConfigMap)
   */
  public void process(ConfigMap row) throws ApiException3
  {
    // Rows are held until flush. Nothing reaches next before then.
    this.rows.add(row);
  }


  /**
   * Sorts all rows and sends them to "next"
   * @throws ApiException3
   */
  public void flush() throws ApiException3
  {
    // SortColumnsNatural defaults to false when it is unset.
    boolean sortNatural = Strings.toBoolean(settings.getProperty("SortColumnsNatural"), false);
    Strings.sort(rows, new ColumnNameComparator(sortNatural));

    // rows is not cleared afterwards, so a second flush sends every row again.
    for (ConfigMap row : rows)
    {
      next.process(row);
    }
  }
}
