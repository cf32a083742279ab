/*
 * Orders column settings maps by their ColumnName entries, ignoring case.
 */
package ZenriRel;

import java.util.Comparator;

class ColumnNameComparator implements Comparator
{
  private boolean reverse = false;
  
  public ColumnNameComparator(boolean reverse)
  {
    this.reverse = reverse;
  }
  
  public int compareColumnNames(ConfigMap column1, ConfigMap column2)
  {
    try
    {
      return Strings.compareIgnoreCase(column1.get("ColumnName"), column2.get("ColumnName"));
    }
    catch (Exception e) {}
    // Any exception while reading or comparing the names makes the two columns equal, so they keep
    // their relative order in a stable sort.
    return 0;
  }
  
  @Override
  public int compare(Object object1, Object object2)
  {
    return compareColumnNames((ConfigMap)object1, (ConfigMap)object2);
  }
}
