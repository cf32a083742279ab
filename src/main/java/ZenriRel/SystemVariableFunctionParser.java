/*
 * Rewrite rule for select-list columns: matches accepts only variable references whose literal
 * name starts with "@@", and rewrite turns such a column into a SYSTEM_VARIABLE function call with
 * the name as a string argument, keeping any alias.
 */
package ZenriRel;

public final class SystemVariableFunctionParser implements ExpressionRule {
	
	@Override
	public AbstractElement rewrite(FieldExpression column) throws Exception {
		LiteralExpression colName = (LiteralExpression)column.getExpression();
		CloneableList argsList = new CloneableList();
		// The argument keeps the full literal name, so "@@name" becomes SYSTEM_VARIABLE('@@name').
		argsList.add(new LiteralExpression(ValueType.STRING, colName.getFieldName()));
		if (column.hasAlias()) {
			return new AggregateExpression("SYSTEM_VARIABLE", column.getAlias(), argsList);
		} else {
			return new AggregateExpression("SYSTEM_VARIABLE", argsList);			
		}
	}

	@Override
	public boolean matches(FieldExpression obj) {
		// Only variable references with a literal name starting with "@@" qualify.
		if (!(obj instanceof VariableReference))
			return false;
		VariableReference f = (VariableReference)obj;
		if (!ExpressionUtils.isLiteral(f.getExpression())) {
			return false;
		}
		
		// A null name, or one without the "@@" prefix, is rejected.
		String varAlias = ((LiteralExpression)f.getExpression()).getFieldName();
		if (varAlias == null || !varAlias.startsWith("@@")) {
			return false;
		}
		return true;
	}
}
