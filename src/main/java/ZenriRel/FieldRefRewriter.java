/*
 * Binds field references that have no table to a given table expression, building a copy of the
 * field and keeping any alias. withExpression must be called before replace, because replace reads
 * the stored expression.
 */
package ZenriRel;

final class FieldRefRewriter
  implements NodeRewriter
{
  private ExpressionBuilder expression;
  
  public NodeRewriter withExpression(ExpressionBuilder expression)
  {
    this.expression = expression;
    return this;
  }
  
  @Override
  public boolean matches(AbstractElement fromNode, AbstractElement toNode)
  {
    // Fields that already name a table never match, so they stay untouched.
    return ((fromNode instanceof FieldExpression2)) && (((FieldExpression2)fromNode).getTable() == null);
  }
  
  @Override
  public AbstractElement replace(AbstractElement fromNode, AbstractElement toNode)
  {
    FieldExpression2 field = (FieldExpression2)fromNode;
    if (field.hasAlias()) {
      return new FieldExpressionFactory().copyOf(field).withTableExpression(expression).withAlias(field.getAlias()).build();
    }
    return new FieldExpressionFactory().copyOf(field).withTableExpression(expression).build();
  }
}
