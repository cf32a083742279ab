/*
 * Builds a comma-separated list of column names from an update statement's columns; any other
 * statement gives an empty string.
 */
package ZenriRel;

import java.util.Iterator;
import java.util.List;

public class FieldListBuilder {

  public FieldListBuilder() {
  }

  public String buildFieldList(AbstractSourceObject p_statement) throws ApiException3 {
    StringBuffer fields = new StringBuffer(200);

    if ((p_statement instanceof UpdateStatement)) {
      UpdateStatement ud = (UpdateStatement) p_statement;
      List colVec = ud.getColumns();
      for (Iterator iterator = colVec.iterator(); iterator.hasNext();) {
        FieldExpression column = (FieldExpression) iterator.next();
        boolean addColumn = false;
        // Kept columns are wildcards and literal-value columns whose criteria or raw value is
        // null; e.g. a wildcard a, a literal b with a raw value and a literal c with none give
        // "a,c".
        if (column.isWildcard()) {
          addColumn = true;
        } else if (column.isLiteralValue()) {
          FilterCriteria val = (FilterCriteria) column.getElement();
          if ((val == null) || (val.getRawValue() == null)) {
            addColumn = true;
          }
        }
        if (addColumn) {
          if (fields.length() > 0) {
            fields.append(",");
          }
          fields.append(column.getName());
        }
      }
    }
    return fields.toString();
  }
}
