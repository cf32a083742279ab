/*
 * Exposes replication status records as the virtual table sys_syncstatus. getRows reads an
 * optional Query argument and parses it into a SelectStatement used as the reader's filter. It
 * then turns each record from ReplicateReader into a row keyed by the ten column names.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

class SyncStatusTable extends VirtualTable
{
  public SyncStatusTable()
  {
    super("sys_syncstatus");
  }

  @Override
  public void defineColumns() throws Exception {
    // Array positions must equal the column indexes passed in, and the array must be filled before
    // super.defineColumns runs.
    this.columns = new FieldMetadata[10];
    this.columns[0] = textColumn(0, "ReplicateId", 255);
    this.columns[1] = textColumn(1, "Source", 4000);
    this.columns[2] = textColumn(2, "Destination", 4000);
    this.columns[3] = textColumn(3, "Query", 4000);
    this.columns[4] = dateColumn(4, "LastModTime");
    this.columns[5] = dateColumn(5, "LastRunTime");
    this.columns[6] = textColumn(6, "Status", 255);
    this.columns[7] = textColumn(7, "Info", 255);
    this.columns[8] = intColumn(8, "AffectedRows");
    this.columns[9] = textColumn(9, "Other", 4000);
    super.defineColumns();
  }

  @Override
  public List<ConfigMap> getRows(MetadataConnection2 connection, RowContext ctx, AbstractLoadStatement load, ElementList arguments)
    throws Exception
  {
    BindOptions options = (BindOptions)((MetadataConnection)connection).getDatabase();
    String query = stringArg(load, "Query", arguments);
    return buildRows(query, options);
  }

  private List<ConfigMap> buildRows(String query, BindOptions options) throws Exception {
    List rows = new ArrayList();
    SelectStatement sql = null;
    if (!Strings.isEmpty(query)) {
      // An empty or missing query leaves the filter null; a non-empty one must parse as a SELECT,
      // or the cast throws.
      sql = (SelectStatement) SelectQuery.parse(query).getStatement();
    }
    ReplicateReader reader = ReplicateReader.open(options, options.getProperties());
    reader.setFilter(sql);
    while (reader.next()) {
      ConfigMap row = RsbItemFactory.createDefault();
      row.put("ReplicateId", reader.getReplicateId());
      row.put("Source", reader.getSource());
      row.put("Destination", reader.getDestination());
      row.put("Query", reader.getQuery());
      // Missing times are stored as null. Present ones are formatted with a four-digit year, a 'T'
      // separator and a numeric zone offset.
      if (reader.getLastModTime() != null) row.put("LastModTime", reader.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      else {
        row.put("LastModTime", (String)null);
      }
      if (reader.getLastRunTime() != null) row.put("LastRunTime", reader.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      else {
        row.put("LastRunTime", (String)null);
      }
      row.put("Status", reader.getStatus());
      row.put("Info", reader.getInfo());
      // Converted to its decimal text by concatenation.
      row.put("AffectedRows", reader.getAffectedRows() + "");
      row.put("Other", reader.getOther());
      rows.add(row);
    }
    return rows;
  }
}
