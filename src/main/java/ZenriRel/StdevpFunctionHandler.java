/*
 * Rewrites an aggregate named STDEVP_POP into a new STDEVP aggregate with the same alias, copying
 * the original argument references into a fresh ExpressionList.
 */
package ZenriRel;

final class StdevpFunctionHandler implements ExpressionRule
{
  @Override
  public AbstractElement rewrite(FieldExpression element) throws Exception
  {
    // The cast relies on matches having accepted only AggregateExpression values.
    AggregateExpression aggregate = (AggregateExpression)element;
    ExpressionList arguments = new ExpressionList();
    for (AbstractElement argument : aggregate.getArguments()) {
      arguments.add(argument);
    }
    return new AggregateExpression("STDEVP", aggregate.getAlias(), arguments);
  }

  @Override
  public boolean matches(FieldExpression element) {
    return (element instanceof AggregateExpression) && (Strings.isEqual("STDEVP_POP", element.getName()));
  }
}
