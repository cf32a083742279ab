/*
 * Field expression that stands for a subquery. It exposes the subquery as its element, never
 * matches a name lookup, is never empty and always reports the default Value.
 */
package ZenriRel;

public final class CopyableItemDef extends FieldExpression implements ApiMarker
{
  private final SubqueryExpr subquery;

  public CopyableItemDef(SubqueryExpr subquery)
  {
    // With no alias, the alias is null and it is not marked as explicit.
    this(null, false, subquery);
  }
  
  public CopyableItemDef(String alias, SubqueryExpr subquery)
  {
    this(alias, true, subquery);
  }
  
  public CopyableItemDef(String alias, boolean isExplicitAlias, SubqueryExpr subquery)
  {
    // The alias is passed as both name arguments of the superclass.
    super(alias, alias, isExplicitAlias);
    this.subquery = subquery;
  }

  @Override
  public AbstractElement getElement()
  {
    return subquery;
  }
  
  @Override
  public Object clone()
  {
    // The copy shares the same subquery instance rather than a cloned one.
    CopyableItemDef copy = new CopyableItemDef(getAlias(), isExplicitAlias(), subquery);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public boolean matches(String name)
  {
    return false;
  }

  @Override
  public boolean isEmpty()
  {
    return false;
  }

  @Override
  public Value getValue()
  {
    return Value.getDefault();
  }
}
