package ZenriRel;

import java.util.List;
import java.util.Vector;

// A result over rows of named values: each row gives every column the value it holds under the column's name.
class ListResult extends MemoryResult {
  ListResult(BindOptions connection, List<ConfigMap> rows, FieldMetadata[] columns) {
    super(connection, columns, toValues(rows, columns));
  }

  private static Vector<Vector> toValues(List<ConfigMap> rows, FieldMetadata[] columns) {
    Vector<Vector> values = new Vector<Vector>();
    for (ConfigMap row : rows) {
      Vector value = new Vector();
      for (FieldMetadata column : columns) {
        value.add(row.get(column.getTypeName()));
      }
      values.add(value);
    }
    return values;
  }
}
