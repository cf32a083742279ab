/*
 * Rewrites a two-argument IFNULL call, matched without regard to case, into a CASE expression with
 * no operand. Its first condition tests the first argument with IS_NOT against
 * FilterCriteria.getEmpty(); that branch returns the first argument, and the default is the
 * second. IFNULL(x, d) becomes CASE WHEN x IS NOT <empty> THEN x ELSE d, and any column alias is
 * kept.
 */
package ZenriRel;

final class IfNullToCaseRewriter implements ExpressionRule
{
	@Override
	public AbstractElement rewrite(FieldExpression columnExpr) throws Exception
	{
		AggregateExpression fns = (AggregateExpression)columnExpr;

		AbstractElement testCondition = (AbstractElement)fns.getArguments().get(0);
		AbstractElement defaultValue = (AbstractElement)fns.getArguments().get(1);
		
		CloneableList<AbstractElement> fnargs = new CloneableList<AbstractElement>();
		// The leading null is the CASE operand slot; leaving it empty makes the CASE test each
		// condition in turn.
		fnargs.add(null);
		fnargs.add(new EqualityCondition(testCondition, FilterOperator.IS_NOT, FilterCriteria.getEmpty()));
		fnargs.add(testCondition);
		fnargs.add(defaultValue);

		if (fns.hasColumnAlias()) {
			return new AggregateExpression("CASE", fns.getColumnAlias(), fnargs);
		} else {
			return new AggregateExpression("CASE", fnargs);
		}
	}

	@Override
	public boolean matches(FieldExpression columnExpr)
	{
		if ( (columnExpr instanceof AggregateExpression) == false) {
			return false;
		}
		AggregateExpression fns = (AggregateExpression)columnExpr;
		// Only calls with exactly two arguments match, so rewrite can read indexes 0 and 1 without
		// a bounds check.
		return Strings.equalsIgnoreCase("IFNULL", fns.getName()) && (2 == fns.getArguments().size());
	}

}
