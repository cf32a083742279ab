package ZenriRel;

/**
 * This class walks through the having clause and determine if something is 
 * not supported in it. If not supported, it is reported back to the query context.
 */
public class HavingValidator extends ClauseBuilder {
	private final QueryContext context;
	private final WhereClauseBuilder checker;

	public HavingValidator(QueryContext context, WhereClauseBuilder checker) {
		this.context = context;
		this.checker = checker;
	}

	/**
	 * Returns the rendered HAVING criteria. Returns "" when the row set is not a SELECT or has no
	 * HAVING clause.
	 */
	public String validate()
		throws ApiException3 {
		if (context.getRowSet() instanceof SelectStatement) {
			SelectStatement select = (SelectStatement) context.getRowSet();

			if (select.getHavingClause() != null) {
				FilterAnalysis analysis = new FilterAnalysis(context, select.getHavingClause());

				return buildNode(new EvalContext(analysis, select.getHavingClause(), false));
			}
		}
		return "";
	}

	@Override
	protected String buildCompound(EvalContext walker)
		throws ApiException3 {
		CompoundCriterion filter = (CompoundCriterion) walker.getNode();

		EvalContext leftWalker = walker.derive((Expression) filter.getLeft(), walker.getFlag());
		EvalContext rightWalker = walker.derive((Expression) filter.getRight(), walker.getFlag());

		String left = buildNode(leftWalker);
		String right = buildNode(rightWalker);

		// A side renders as "" when it was recorded as unsupported. For OR the whole node is
		// dropped, because keeping one side would exclude rows the dropped side could match. For
		// AND the surviving side is kept, since it only narrows the result.
		if (Strings.isEmpty(left) || Strings.isEmpty(right)) {
			if (filter.getOperator() == LogicalOp.Or) {
				return "";
			}

			if (!Strings.isEmpty(left)) {
				return left;
			} else {
				if (!Strings.isEmpty(right)) {
					return right;
				}
			}

			return "";
		}
		return SqlClauseBuilder.combine(left, filter.getOperator(), right, walker.getOptions().isOrPresent());
	}

	/** 
	 * Expression of type:
	 * key [partitioner.]operator expression
	 */
	@Override
	protected String buildLeaf(EvalContext walker)
		throws ApiException3 {
		EqualityCondition leaf = (EqualityCondition) walker.getNode();

		AbstractElement key = leaf.getLeft();

		String errorMessage = "The HAVING clause can only have aggregate functions in the criteria.";
		
		// Only an aggregate that passes checkAggregate is rendered, using the WHERE builder's
		// comparison. Any other key records the default message.
		if (key instanceof AggregateExpression) {
			String errString = this.checkAggregate((AggregateExpression) key);
			if (Strings.isEmpty(errString)) {
				return checker.buildComparison(walker, false);
			} else {
				errorMessage = errString;
			}
		}

		// The leaf is recorded as partial and yields "", so the enclosing compound drops it.
		context.getOptions().recordPartial(
			leaf,
			ClauseType.Having,
			errorMessage);
		return "";
	}

	/**
	 * These cannot be supported as of now for all practical purposes.
	 */
	@Override
	protected String buildUnsupported(EvalContext walker)
		throws ApiException3 {
		context.getOptions().recordPartial(
			walker.getNode(),
			ClauseType.Having,
			"Unsupported node type");
		return "";
	}
	
	/**
	 * Returns - if it is NOT supported, then the error message why it is not. 
	 * supported, else null - means it is all ok to support this aggregate.
	 */
	public String checkAggregate(AggregateExpression expr) throws ApiException3 {
		if (expr.getParameters().size() > 1) {
			return "The HAVING clause can only have aggregate functions with one parameter in criteria.";
		}

		if (expr.getParameters().size() == 0) {
			return "The HAVING clause requires an aggregate function with a column as the parameter." ;
		}

		AbstractElement param = (AbstractElement) expr.getParameters().get(0);
		if ((param instanceof WhereExpression) ||
				(param instanceof FilterCriteria)) {
			return "The HAVING clause cannot aggregate functions with values/wildcards.";
		}

		if (!(param instanceof FieldExpression2)) {
			return "The aggregate function  in the HAVING clause must take a column as the parameter." ;
		}
		
		// check if the parameter is in the sub query - if not, complain.
		RelationInfo ri = context.getRowSpec().resolve((FieldExpression2) param);
		// A column that resolves to a child relation belongs to a subquery, so it is rejected.
		if (context.getPaging().getChildRelationByTable(ri) != null) {
			return "The HAVING clause can only apply on the main query level server-side.";
		}

		//check for count_distinct on non-numeric columns, in which case, 
		//it is unsupported to keep it in the group by clause. (Or we would end up in incorrect results)
		if (Strings.equalsIgnoreCase(expr.getName(), "COUNT_DISTINCT")) {
			if (!SoqlUtils.isNonStringDistinct(context.getContext(), context.getRowSet().getFrom().getValue(), expr.getParameters())) {
				return "COUNT_DISTINCT on string fields is case-sensitive in SOQL and must be evaluated client-side.";
			}			
		} 
		
		return null;
	}
}
