/*
 * Walks a filter expression tree and rewrites one pattern. A NOT_EQUAL comparison between a CASE
 * aggregate and a literal becomes 'a NOT IN list AND b IS NOT NULL'. This applies when the CASE's
 * second parameter is 'a IN list OR b IS NULL' and its third equals that literal. Compound
 * criteria are rebuilt with rewritten children, and every other node is returned as is. rewrite
 * hands the whole tree to the recursive rewriteNode.
 */
package ZenriRel;

/**
 * This rewriter is a simple rewriter that rewrites Conditions as per our optimization rules.
 */
public class ConditionRewriter2 extends AbstractRewriter {
	public ConditionRewriter2() {
		super();
	}

	@Override
	protected Expression rewrite(Expression n)
		throws Exception {
		return rewriteNode(n);
	}

	private static Expression rewriteNode(Expression node)
		throws Exception {
		
		if (node instanceof CompoundCriterion) {
			// Rewrite both sides recursively.
			CompoundCriterion residual = (CompoundCriterion) node;

			AbstractElement left = residual.getLeft();
			AbstractElement right = residual.getRight();

			if (left instanceof Expression) {
				left = (AbstractElement) rewriteNode((Expression) left);
			}

			if (right instanceof Expression) {
				right = (AbstractElement) rewriteNode((Expression) right);
			}

			// A new compound node is built even when neither side changed, so the caller gets a
			// fresh node for every compound in the tree.
			node = new CompoundCriterion(left, residual.getOperator(), right);
		} else if (node instanceof EqualityCondition) {
			EqualityCondition econd = (EqualityCondition) node;
			if ((econd.getLeft() instanceof AggregateExpression)
				&& econd.getRight() instanceof FilterCriteria) {
				AggregateExpression agge = (AggregateExpression) econd.getLeft();
				// The compared literal is read as text so it can be matched against the CASE's
				// value string further down.
				String testValue = econd.getRight().getNode().asString("");
				if (agge.getName().equals("CASE")) {
					CloneableList cl = agge.getParameters();
					if (cl.get(1) instanceof CompoundCriterion && cl.get(2) instanceof FilterCriteria) {
						CompoundCriterion ccond = (CompoundCriterion) cl.get(1);

						if (ccond.getLeft() instanceof EqualityCondition && ccond.getRight() instanceof EqualityCondition) {
							EqualityCondition condl = (EqualityCondition) ccond.getLeft();
							EqualityCondition condr = (EqualityCondition) ccond.getRight();

							if (ccond.getOperator() == LogicalOp.Or
								&& condl.getOperator() == FilterOperator.IN 
								&& condr.getOperator() == FilterOperator.IS && condr.getRight().getNode().isNull()) {

								String value = ((AbstractElement) cl.get(2)).getNode().asString("");
								// Only a NOT_EQUAL test against the same value the CASE yields is
								// rewritten. For example, CASE(..., x IN (1,2) OR y IS NULL, 'A')
								// != 'A' becomes x NOT IN (1,2) AND y IS NOT NULL, while = 'A' or
								// != 'B' is left unchanged.
								if (econd.getOperator() == FilterOperator.NOT_EQUAL && value.equals(testValue)) {

									condl =	new EqualityCondition(condl.getLeft(), FilterOperator.NOT_IN,condl.getRight());
									condr = new EqualityCondition(condr.getLeft(), FilterOperator.IS_NOT, condr.getRight());
									node = new CompoundCriterion(condl, LogicalOp.And, condr);
								}
							}
						}
					}
				}
			}
		}

		return node;
	}
}
