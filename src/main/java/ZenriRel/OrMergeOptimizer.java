/*
 * Merges OR-ed equality and IN conditions on the same column into one IN condition, working
 * bottom-up: children are rewritten first, then each OR node is tried with its operands in both
 * orders. Two equalities, an equality with an IN, or two INs on one column collapse directly. When
 * one side is an OR tree, a matching condition is searched for inside it and removed through
 * NodeReplacer on a temporary query, and the merged IN is OR-ed with what remains. Column matching
 * compares field names only, ignoring case and table qualifiers.
 */
package ZenriRel;

public class OrMergeOptimizer extends AbstractRewriter
{
	@Override
	protected Expression rewriteCondition(Expression node) throws Exception {
		// Rewrite children
		node = super.rewriteCondition(node);
		
		if (node instanceof CompoundCriterion) {
			CompoundCriterion cc = (CompoundCriterion) node;
			AbstractElement left = cc.getLeft();
			AbstractElement right = cc.getRight();

			// AND nodes and non-compound nodes are returned as the superclass rewrote them.
			if (cc.getOperator() == LogicalOp.Or) {
				Expression treeOp = mergeOrOperands(cc, left, right);
				if (treeOp != null) {
					return treeOp;
				}
				// See if things are swapped
				treeOp = mergeOrOperands(cc, right, left);
				if (treeOp != null) {
					return treeOp;
				}
			}			
		}
		
		return node;
	}
	
	private Expression mergeOrOperands(CompoundCriterion cc, AbstractElement left, AbstractElement right) throws ApiException3 {
		// Each branch checks isSimpleComparison before casting. Since && stops at the first false
		// test, sameColumn only ever sees EqualityCondition operands.
		if (isSimpleComparison(left, FilterOperator.EQUAL) && isSimpleComparison(right, FilterOperator.EQUAL) && sameColumn((EqualityCondition)left, (EqualityCondition)right)) {
			// Example: a = 1 OR a = 2 becomes a IN (1, 2), built on the left operand's field.
			return combineEquals((EqualityCondition)left, (EqualityCondition)right);
		}
		else if (isSimpleComparison(left, FilterOperator.EQUAL) && isSimpleComparison(right, FilterOperator.IN) && sameColumn((EqualityCondition)left, (EqualityCondition)right)) {
			return combineEqualsIn((EqualityCondition)left, (EqualityCondition)right);
		}
		else if (isSimpleComparison(left, FilterOperator.IN) && isSimpleComparison(right, FilterOperator.IN) && sameColumn((EqualityCondition)left, (EqualityCondition)right)) {
			return combineInLists((EqualityCondition)left, (EqualityCondition)right);
		} else if ((isSimpleComparison(left, FilterOperator.EQUAL) ||  isSimpleComparison(left, FilterOperator.IN)) && right instanceof CompoundCriterion && ((CompoundCriterion)right).getOperator() == LogicalOp.Or) {
			return mergeNestedOr(cc, (CompoundCriterion)right, (EqualityCondition)left);
		} 
		
		return null;
	}
	
	private Expression mergeNestedOr(CompoundCriterion parent, CompoundCriterion nested, EqualityCondition left) throws ApiException3 {
		// The match may sit at any depth, but only within a chain of OR nodes inside nested.
		EqualityCondition match = findMatchingEquality(left, nested);
		if (match != null) {
			Expression result = null;

			if (match.getOperator() == FilterOperator.EQUAL) {
				// Two IN lists merge as left's values followed by match's; an equality joins an IN
				// list as its last value.
				result = left.getOperator() == FilterOperator.IN ? combineEqualsIn(match, left) : combineEquals(left, match);
			} else if (match.getOperator() == FilterOperator.IN) {
				if (left.getOperator() == FilterOperator.EQUAL) {
					result = combineEqualsIn(left, match);
				} else if (left.getOperator() == FilterOperator.IN) {
					result = combineInLists(left, match);
				}
			}
			
			if (result != null) {
				// Example: a = 1 OR (b = 2 OR a = 3) gives b = 2 OR a IN (1, 3). The matched
				// condition is taken out of nested so its value is not tested twice.
				AbstractElement newRight = removeFromWhere(nested, match);
				return new CompoundCriterion(newRight, parent.getOperator(), result);
			}
		}
		
		return null;
	}

	private AbstractElement removeFromWhere(CompoundCriterion where, EqualityCondition toRemove) throws ApiException3 {
		// A throwaway query without a parse context carries the OR tree so the AbstractRewriter
		// walk can be reused; the rewritten where clause is read back afterwards.
		SelectQuery query = new SelectQuery(new SelectStatement((ParseContext) null));
		query.getSource().setWhereClause(where);
		
		try {
			new NodeReplacer(toRemove).rewriteQuery(query);
		}
		catch (Exception e) {
			// Any rewrite failure is rethrown through StatementErrors.wrap.
			throw StatementErrors.wrap((Throwable) e);
		}
		return (AbstractElement) query.getSource().getWhereClause();
	}
	
	/**
	 * Replaces the compound criterion holding the target condition by its other operand.
	 */
	class NodeReplacer extends AbstractRewriter {
		
		/**
		 * The target is matched by reference identity, so only the exact node found by
		 * findMatchingEquality is removed, never an equal-looking copy.
		 */
		private final EqualityCondition target;
		public NodeReplacer(EqualityCondition target) {
			this.target = target;
		}

		@Override
		protected Expression rewriteCondition(Expression node)
				throws Exception {
			if (node instanceof CompoundCriterion) {
				CompoundCriterion cc = (CompoundCriterion) node;
				
				AbstractElement left = cc.getLeft();
				AbstractElement right = cc.getRight();

				// The OR node holding the target is replaced by its other operand. When neither
				// operand is the target, the superclass continues into the children.
				if (left instanceof EqualityCondition && left == target) {
					return (Expression) right;
				} else if (right instanceof EqualityCondition && right == target) {
					return (Expression) left;
				}
			}			
			
			return super.rewriteCondition(node);
		}		
		
	}

	private EqualityCondition findMatchingEquality(EqualityCondition left, CompoundCriterion right) {
		// Direct operands are checked left first, so when both match, the left one wins.
		if ((isSimpleComparison(right.getLeft(), FilterOperator.EQUAL) || isSimpleComparison(right.getLeft(), FilterOperator.IN)) && sameColumn(left, (EqualityCondition) right.getLeft())) {
			return (EqualityCondition) right.getLeft();
		} else if ((isSimpleComparison(right.getRight(), FilterOperator.EQUAL) || isSimpleComparison(right.getRight(), FilterOperator.IN)) && sameColumn(left, (EqualityCondition) right.getRight())) {
			return (EqualityCondition) right.getRight();
		} else {
			// Otherwise the search descends only into operands that are themselves OR nodes, left
			// subtree first; AND subtrees are not searched.
			EqualityCondition leftRight = null;
			if (right.getLeft() instanceof CompoundCriterion && ((CompoundCriterion)right.getLeft()).getOperator() == LogicalOp.Or) {
				leftRight = findMatchingEquality(left, (CompoundCriterion) right.getLeft());
			}
			if (leftRight == null && right.getRight() instanceof CompoundCriterion && ((CompoundCriterion)right.getRight()).getOperator() == LogicalOp.Or) {
				leftRight = findMatchingEquality(left, (CompoundCriterion) right.getRight());
			}
			return leftRight;
		}
	}

	/**
	 * The casts assume both conditions passed isSimpleComparison. Because only names are compared,
	 * t1.a and t2.a count as the same column.
	 */
	private static boolean sameColumn(EqualityCondition a, EqualityCondition b) {
		return StringUtils.equalsIgnoreCase(((FieldExpression2)a.getLeft()).getName(), ((FieldExpression2)b.getLeft()).getName());
	}
	
	/**
	 * Needs a field on the left and either a literal or a value list on the right.
	 */
	private static boolean isSimpleComparison(AbstractElement target, FilterOperator op) {
		return (target instanceof EqualityCondition && 
				(((EqualityCondition)target).getOperator() == op) && 
				((EqualityCondition)target).getLeft() instanceof FieldExpression2 &&
				((((EqualityCondition)target).getRight() instanceof LiteralExpression)||((EqualityCondition)target).getRight() instanceof ValueListExpression));
	}
	
	private static Expression combineEquals(EqualityCondition lhs, EqualityCondition rhs) {
		LiteralExpression l = (LiteralExpression) lhs.getRight();
		LiteralExpression r = (LiteralExpression) rhs.getRight();
		AbstractElement[] values = {l, r};
		return new EqualityCondition(lhs.getLeft(), FilterOperator.IN, new ValueListExpression(values));
	}
	
	/**
	 * Example: lhs a = 3 and rhs a IN (1, 2) give a IN (1, 2, 3) on rhs's field; duplicates are
	 * kept.
	 */
	private static Expression combineEqualsIn(EqualityCondition lhs, EqualityCondition rhs) {
		AbstractElement[] rhsValues = ((ValueListExpression)rhs.getRight()).getValues();
		AbstractElement[] newValues = new AbstractElement[rhsValues.length+1];
		for (int i = 0; i < rhsValues.length; i++) {
			newValues[i] = rhsValues[i];
		}
		newValues[newValues.length-1] = lhs.getRight();
		return new EqualityCondition(rhs.getLeft(), FilterOperator.IN, new ValueListExpression(newValues));
	}
	
	/**
	 * Concatenates lhs values and then rhs values, so (1, 2) and (2, 3) give (1, 2, 2, 3) with no
	 * deduplication.
	 */
	private static Expression combineInLists(EqualityCondition lhs, EqualityCondition rhs) {
		AbstractElement[] lhsValues = ((ValueListExpression)lhs.getRight()).getValues();
		AbstractElement[] rhsValues = ((ValueListExpression)rhs.getRight()).getValues();
		AbstractElement[] newValues = new AbstractElement[lhsValues.length+rhsValues.length];
		for (int i = 0; i < lhsValues.length+rhsValues.length; i++) {
			if (i < lhsValues.length) {
				newValues[i] = lhsValues[i];
			} else {
				newValues[i] = rhsValues[i - lhsValues.length];
			}
		}
		return new EqualityCondition(lhs.getLeft(), FilterOperator.IN, new ValueListExpression(newValues));
	}
}
