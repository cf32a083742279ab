package ZenriRel;

import java.util.Hashtable;

// Evaluates an expression over one row: column references read from the row, literals and named parameters, the driver's own SQL functions, comparisons, LIKE, arithmetic and AND/OR/NOT through the expression classes.
public abstract class Evaluator {
	private Hashtable parameters;
	private boolean hasDmlStatementContext;

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

	public void setHasDmlStatementContext(boolean hasDmlStatementContext) {
		this.hasDmlStatementContext = hasDmlStatementContext;
	}

	public abstract FieldMetadata findField(FieldExpression column);

	protected abstract Value readColumn(FieldExpression column, Object row) throws Exception;

	public boolean accepts(Expression condition, Object row) throws Exception {
		return condition == null || evaluate(condition, row).asBoolean(false);
	}

	public Value evaluate(Expression expression, Object row) throws Exception {
		if (expression == null) {
			return Value.nullValue();
		}
		if (expression instanceof AggregateExpression) {
			AggregateExpression function = (AggregateExpression) expression;
			SqlFunction found = new FunctionCatalog().findFunction(function.getName(), function.getArguments().size(), null);
			if (found != null) {
				Object[] arguments = new Object[function.getArguments().size()];
				for (int i = 0; i < arguments.length; i++) {
					AbstractElement argument = function.getArguments().get(i);
					Value value = argument instanceof Expression ? evaluate((Expression) argument, row) : argument.getNode();
					arguments[i] = value == null ? null : value.getValue();
				}
				Object result = found.evaluate(new RowQueryContext(null), arguments);
				return new Value(result instanceof Number ? java.sql.Types.DOUBLE : java.sql.Types.VARCHAR, result);
			}
		}
		if (expression instanceof FieldExpression) {
			return evaluateColumn((FieldExpression) expression, row);
		}
		if (expression.isEmpty()) {
			return expression.getNode();
		}
		if (expression instanceof LiteralExpression && ((LiteralExpression) expression).isParameter()) {
			return parameter(((LiteralExpression) expression).getFieldName());
		}
		if (expression instanceof FilterCriteria && ((FilterCriteria) expression).hasFieldName()) {
			return parameter(((FilterCriteria) expression).getFieldName());
		}
		if (expression instanceof NestedCriterion) {
			return evaluate(((NestedCriterion) expression).getFirstOperand(), row);
		}
		if (expression instanceof NotCriterion) {
			return new NotCriterion(new LiteralExpression(evaluate(((NotCriterion) expression).getOperand(), row))).getNode();
		}
		if (expression instanceof CompoundCriterion) {
			CompoundCriterion compound = (CompoundCriterion) expression;
			return new CompoundCriterion(new LiteralExpression(evaluate(compound.getLeft(), row)), compound.getOperator(),
					new LiteralExpression(evaluate(compound.getRight(), row))).getNode();
		}
		if (expression instanceof ArithmeticExpression) {
			ArithmeticExpression arithmetic = (ArithmeticExpression) expression;
			return ArithmeticExpression.calculate(arithmetic.getOperator(), evaluate(arithmetic.getLeft(), row), evaluate(arithmetic.getRight(), row));
		}
		if (expression instanceof EqualityCondition) {
			return compare((EqualityCondition) expression, row);
		}
		throw StatementErrors.create(ErrorCategory.CORE, "The expression '{0}' cannot be evaluated over rows in memory.", ExpressionUtils.toSql(expression));
	}

	private Value evaluateColumn(FieldExpression column, Object row) throws Exception {
		if (column.getElement() != null) {
			return evaluate(column.getElement(), row);
		}
		Value value = readColumn(column, row);
		if (value != null) {
			return value;
		}
		if (hasDmlStatementContext) {
			return Value.nullValue();
		}
		throw StatementErrors.create(ErrorCategory.CORE, "The column '{0}' was not found.", column.getName());
	}

	private Value compare(EqualityCondition condition, Object row) throws Exception {
		Value left = evaluate(condition.getLeft(), row);
		Value right = evaluate(condition.getRight(), row);
		if (left.getType() == ValueType.NUMBER && right.getType() == ValueType.STRING) {
			right = new Value(ValueType.NUMBER, right.getObject());
		} else if (right.getType() == ValueType.NUMBER && left.getType() == ValueType.STRING) {
			left = new Value(ValueType.NUMBER, left.getObject());
		}
		if (condition.getOperator() == FilterOperator.LIKE) {
			if (left.isNull() || right.isNull()) {
				return Value.nullValue();
			}
			return new Value(ValueType.BOOLEAN, Boolean.valueOf(LikeUtil.matchesLike(right.asString(""), left.asString(""))));
		}
		Value result = new EqualityCondition(new LiteralExpression(left), condition.getOperator(), condition.getCustomOperator(),
				new LiteralExpression(right)).getNode();
		if (result.isNull() && !left.isNull() && !right.isNull()) {
			throw StatementErrors.create(ErrorCategory.CORE, "The operator '{0}' cannot be evaluated over rows in memory.", condition.getSymbol());
		}
		return result;
	}

	private Value parameter(String name) throws Exception {
		Object value = parameters == null ? null : parameters.get(name);
		if (value == null && parameters != null && name.length() > 1 && "@:".indexOf(name.charAt(0)) > -1) {
			value = parameters.get(name.substring(1));
		}
		if (value == null) {
			throw StatementErrors.create(ErrorCategory.CORE, "No value was given for the parameter '{0}'.", name);
		}
		return toValue(value, 12);
	}

	protected static Value toValue(Object value, int sqlType) {
		if (value == null) {
			return Value.nullValue();
		}
		if (value instanceof Number) {
			return new Value(ValueType.NUMBER, value);
		}
		if (value instanceof Boolean) {
			return new Value(ValueType.BOOLEAN, value);
		}
		switch (sqlType) {
		case -7:
		case 16:
			return new Value(ValueType.BOOLEAN, value);
		case -6:
		case -5:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return new Value(ValueType.NUMBER, value);
		default:
			return new Value(ValueType.STRING, value);
		}
	}
}
