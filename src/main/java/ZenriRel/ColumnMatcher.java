/*
 * Treats two column references as matching when their tables compare the same and either one's
 * name equals the other's alias, ignoring case.
 */
package ZenriRel;

final class ColumnMatcher
{
  private ScopeComparer comparer = new ScopeComparer();
  
  public boolean matchesColumns(FieldExpression left, FieldExpression right)
  {
    if (!comparer.isSame(left.getTable(), right.getTable())) {
      return false;
    }
    boolean a = StringUtils.equalsIgnoreCase(left.getName(), right.getAlias());
    boolean b = StringUtils.equalsIgnoreCase(right.getName(), left.getAlias());
    
    return (a) || (b);
  }
}
