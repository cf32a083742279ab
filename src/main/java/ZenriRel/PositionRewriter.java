/*
 * Rewrites a two-argument POSITION call as LOCATE with the same arguments in the same order,
 * keeping any alias; matches decides which expressions this rule handles.
 */
package ZenriRel;

final class PositionRewriter implements ExpressionRule
{
	@Override
	public AbstractElement rewrite(FieldExpression requestedColumns) throws Exception
	{
		if (!Strings.equalsIgnoreCase("POSITION", requestedColumns.getName()))
			return requestedColumns;
	
		// The cast relies on matches having passed first.
		AggregateExpression sesh = ((AggregateExpression)requestedColumns);

		if (requestedColumns.hasAlias())
			return new AggregateExpression("LOCATE", sesh.getAlias(), sesh.getArguments());
		else
			return new AggregateExpression("LOCATE", sesh.getArguments());
	}

	@Override
	public boolean matches(FieldExpression requestedColumns)
	{
		if (!(requestedColumns instanceof AggregateExpression)) return false;
		
		AggregateExpression src = (AggregateExpression)requestedColumns;
		return (Strings.equalsIgnoreCase("POSITION", src.getName()) && 2 == src.getArguments().size());
	}
}
