/*
 * Rewrites a two-argument NULLIF(a, b) call as a CASE expression with the same meaning, keeping
 * any alias; matches decides which expressions this rule handles.
 */
package ZenriRel;

/**
 * Rewrites NULLIF to a CASE statement.
 */
final class NullIfRewriter implements ExpressionRule
{
	@Override
	public AbstractElement rewrite(FieldExpression requestedColumns) throws Exception
	{
		if (!Strings.equalsIgnoreCase("NULLIF", requestedColumns.getName()))
			return requestedColumns;
		
		// The cast relies on matches having passed first; rewrite itself checks only the name.
		AggregateExpression src = (AggregateExpression)requestedColumns;
		CloneableList<AbstractElement> out = new CloneableList<AbstractElement>();
		// A null first slot, then condition and result pairs, then a final NULL, which gives 1 + 3
		// * 2 + 1 = 8 entries.
		out.add(null);

		// When both arguments are null, the first pair yields NULL.
		out.add(new CompoundCriterion(
		new EqualityCondition((AbstractElement)src.getArguments().get(0), FilterOperator.IS, new LiteralExpression(Value.nullValue()))
		, LogicalOp.And, 
		new EqualityCondition((AbstractElement)src.getArguments().get(1), FilterOperator.IS, new LiteralExpression(Value.nullValue()))
		)
		);

		out.add(new LiteralExpression(Value.nullValue()));
		// When exactly one argument is null, this pair yields the first argument, so NULLIF(5,
		// NULL) gives 5 where an inequality test alone would not be true.
		out.add(new CompoundCriterion(
		new EqualityCondition((AbstractElement)src.getArguments().get(0), FilterOperator.IS, new LiteralExpression(Value.nullValue()))
		, LogicalOp.Or, 
		new EqualityCondition((AbstractElement)src.getArguments().get(1), FilterOperator.IS, new LiteralExpression(Value.nullValue()))
		)
		);
		out.add((AbstractElement)src.getArguments().get(0));
			
		// Unequal non-null values give the first argument; equal ones such as NULLIF(5, 5) fall
		// through to the trailing NULL.
		out.add(new EqualityCondition((AbstractElement)src.getArguments().get(0), FilterOperator.NOT_EQUAL, (AbstractElement)src.getArguments().get(1)));
		out.add((AbstractElement)src.getArguments().get(0));
		out.add(new LiteralExpression(Value.nullValue()));

		if (requestedColumns.hasAlias())
		{
			return new AggregateExpression("CASE", src.getAlias(), out);
		}
		else
		{
			return new AggregateExpression("CASE", out);
		}
		
	}

	@Override
	public boolean matches(FieldExpression requestedColumns)
	{
		if (!(requestedColumns instanceof AggregateExpression)) return false;
		
		AggregateExpression src = (AggregateExpression)requestedColumns;
		return (Strings.equalsIgnoreCase("NULLIF", src.getName()) && 2 == src.getArguments().size());		
	}
}
