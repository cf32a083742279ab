package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * OutputWriter which writes the results as JSONP.
 */
public class JsonpWriter extends OutputWriter implements RowWriter {

  public RsbItem result = null;

  /**
   * A boolean flag indicates whether to write all columns in the result.
   */
  private boolean wildcard = false;

  /**
   * The names of columns in the result.
   */
  private Vector keys = new Vector();

  /**
   * The label of columns in the result.
   */
  private Hashtable labels = new Hashtable();

  /**
   * The boolean flag indicates whether or not this is to be a first row in the
   * JSON.
   */
  private boolean first = true;

  /**
   * Writes a row to the stream.
   *
   * @param cmd The current command.
   * @param row The row to write.
   */
  @Override
  public void writeRow(final ExecutionContext cmd, final RsbItem row) throws ParseException {
    // Rows are separated by commas. The field flag is cleared only after the first row has been
    // written.
    if (!first) {
      buffer.append(",");
    }
    buffer.append("[");

    // append returned rows
    if (wildcard) {
      // pick up all columns from the resultset
      final Vector cKeyV = row.listKeys((String) null, false);
      for (int i = 0; i < cKeyV.size(); i++) {
        if (!keys.contains(cKeyV.get(i))) {
          keys.add(cKeyV.get(i));
        }
      }
    }
    // This local shadows the field and tracks the first cell within this row, not the first row.
    boolean first = true;
    for (int i = 0; i < keys.size(); i++) {
      // A key is written when there is no selection, when it is selected, or when "*" is selected.
      if (selectedColumns.size() <= 0 || selectedColumns.containsKey(keys.get(i))
          || selectedColumns.containsKey("*")) {
        if (first) {
          first = false;
        } else {
          buffer.append(",");
        }
        buffer.append("\"");
        // Every value is emitted as a quoted string, whatever its type.
        buffer.append(escape(row.getValue((String) keys.get(i))));
        buffer.append("\"");
      }
    }
    buffer.append("]");

    this.first = false;

    // flush the written row
    flush(cmd);
  }

  /**
   * Writes the header to the stream.
   *
   * @param cmd The current command.
   */
  @Override
  public void writeHeader(final ExecutionContext cmd) throws ParseException {
    cmd.getItem("_settings").putValue("jsonp", "true");

    super.writeHeader(cmd);

    collectKeys();

    // Opens callback({"data":[ ahead of the rows.
    buffer.append(callbackName(cmd.options.callback));
    buffer.append("({\"data\":[");
  }

  /**
   * Keeps only the characters of a JavaScript function reference (identifier
   * characters and dots) from the callback name.
   */
  private static String callbackName(final String callback) {
    // Drops every character other than letters, digits, '_', '$' and '.'; "cb(1);x" becomes
    // "cb1x".
    if (callback == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder(callback.length());
    for (int i = 0; i < callback.length(); i++) {
      final char c = callback.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * "*" turns on wildcard mode instead of naming a column. Other keys follow Hashtable enumeration
   * order, and labels are kept only when non-empty.
   */
  private void collectKeys() {
    if (columns == null) {
      return;
    }
    for (Enumeration enu = columns.keys(); enu.hasMoreElements();) {
      final String key = enu.nextElement().toString();
      if (key.equals("*")) {
        wildcard = true;
      } else {
        keys.add(key);
        ColumnMap.Column colInfo = (ColumnMap.Column) columns.get(key);
        if (!StringUtils.isNullOrEmpty(colInfo.label)) {
          labels.put(key, colInfo.label);
        }
      }
    }
  }
}
