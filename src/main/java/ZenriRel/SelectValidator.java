/*
 * Rejects field expressions in a parsed SELECT that break the session's rules, throwing the
 * SelectErrors error for the first offending item found. Callers first register aggregate items
 * through collectAggregateKeys and each clause's expressions through putClauseExpressions.
 * validateSelect then checks those, followed by the HAVING and ORDER BY clauses. Each check walks
 * from an item up through its parent nodes and matches them against clause lists from the schema.
 */
package ZenriRel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

class SelectValidator {
	private final RuleSet rules;
	private final ValidationSession session;
	private final SchemaInfo schema;
	/**
	 * Holds the lower-cased identifier value plus alias of each field item passed to
	 * collectAggregateKeys. An item whose key is here is never treated as unsupported.
	 */
	private final HashSet<String> seenKeys;
	private final HashMap<ClauseNode, List<ExpressionItem>> expressionsByClause;

	public SelectValidator(ValidationSession session) {
		this.session = session;
		this.rules = session.getRules();
		this.schema = session.getSchema();
		this.seenKeys = new HashSet<String>();
		this.expressionsByClause = new HashMap<ClauseNode, List<ExpressionItem>>();
	}

	public void collectAggregateKeys(List<ExpressionItem> items)  {
		for (ExpressionItem item : items)
			if ((item.getExpression() instanceof FieldExpression))
				this.seenKeys.add(keyOf(item));
	}

	private static String keyOf(ExpressionItem item) {
		// For identifier Name and alias a the key is namea, the same form isUnsupported builds.
		return (item.getIdentifier().getValue() + item.getAlias()).toLowerCase();
	}

	public void putClauseExpressions(ClauseNode clause, List<ExpressionItem> items) {
		this.expressionsByClause.put(clause, items);
	}

	public void validateSelect(List<ClauseNode> havingClauses, List<ClauseNode> orderByClauses) throws Exception {
		Enumeration<ClauseNode> keys = Strings.keysOf(this.expressionsByClause);
		while (keys.hasMoreElements()) {
			ClauseNode clause = keys.nextElement();
			List<ExpressionItem> exprList = this.expressionsByClause.get(clause);
			for (ExpressionItem item : exprList) {
				final AbstractElement element = item.getExpression();
				if ((element instanceof FieldExpression)) {
					SqlIdentifier identifier = errorSourceOf(item);
					// The else-if chain below belongs to the inner ProjectionNode test, so all of
					// it runs only for unsupported items, and only the first branch whose test
					// holds applies.
					if (isUnsupported(item, identifier, this.rules))
						if ((item instanceof ProjectionNode)) {
							if (isInClause(item, this.schema.getAllowedList())) {
								throw SelectErrors.forField(identifier, (FieldExpression)element);
							}
						} else if ((clause instanceof WindowFunctionClause) && (item.isWindowed())) {
							if (clause.matchesClause(this.schema.getClauseList(ClauseType.SelectListItem))) {
								String windowContext = windowContextName(element, (WindowFunctionClause)clause);
								throw SelectErrors.forField(identifier, (FieldExpression)element, windowContext);
							}
						} else if ((item.isJoin()) && (!item.isSubQuery())) {
							if (item.isJoinOn()) {
								throw SelectErrors.forField(identifier, (FieldExpression)element, "JOIN condition");
							}
							if (isTopLevelWhere(item)) {
								if (isInWhereClause(item, this.schema.getClauseList(ClauseType.Where))) {
									throw SelectErrors.forField(identifier, (FieldExpression)element, ClauseType.Where);
								}
								// A top-level WHERE item outside the schema's WHERE list is not an
								// error; it is only marked skipped.
								item.setSkipped(true);
							}
						} else if ((item.isGrouped()) && (item.matchesClause(this.schema.getClauseList(ClauseType.Grouping)))) {
							throw SelectErrors.forField(identifier, (FieldExpression)element, ClauseType.Grouping);
						}
				}
			}
		}
		// HAVING and ORDER BY are checked only after every registered clause passes. They use each
		// clause's own expressions rather than the registered lists.
		validateClause(havingClauses, ClauseType.Having);

		validateClause(orderByClauses, ClauseType.OrderBy);
	}

	private void validateClause(List<ClauseNode> clauses, ClauseType type) throws Exception
	{
		List clist = this.schema.getClauseList(type);
		for (ClauseNode clause : clauses) {
			// Clauses that do not match the schema list for this type are not checked at all.
			if (!clause.matchesClause(clist)) continue;
			List<ExpressionItem> exprList = ExpressionWalker.expressionsOf(clause);
			for (ExpressionItem item : exprList) {
				AbstractElement element = item.getExpression();
				if (!(element instanceof FieldExpression)) continue;
				SqlIdentifier identifier = errorSourceOf(item);
				if (isUnsupported(item, identifier, this.rules)) {
					throw SelectErrors.forField(identifier, (FieldExpression)element, type);
				}
			}
		}
	}

	/**
	 * Items inside a projection report the projection's identifier, which also becomes the key
	 * checked against seenKeys.
	 */
	private static SqlIdentifier errorSourceOf(ExpressionItem item) {
		ClauseNode parent = item.getParent();
		if ((parent instanceof ProjectionNode)) {
			return ((ProjectionNode)parent).getProjectionIdentifier();
		}
		return item.getIdentifier();
	}

	private String windowContextName(AbstractElement element, WindowFunctionClause clause)
	{
		ColumnContext context = clause.getWindow().getContext();
		if (context != null) {
			for (Junction orderItem : context.getOrderBys()) {
				// Elements are compared by identity, so only the very element object placed in the
				// window's ORDER BY or PARTITION BY gets the more specific name.
				if (orderItem.getNode() == element) {
					return "Window function ORDER BY";
				}
			}
			for (AbstractElement partitionExpr : context.getPartitionBys()) {
				if (partitionExpr == element) {
					return "Window function PARTITION BY";
				}
			}
		}
		return "Window function";
	}

	private boolean isUnsupported(ExpressionItem item, SqlIdentifier identifier, RuleSet rules) {
		boolean seen = this.seenKeys.contains((identifier.getValue() + item.getAlias()).toLowerCase());

		return (!seen) && (SelectErrors.violatesRules(item.getAlias(), identifier, rules));
	}

	private boolean isInClause(ExpressionItem item, List<Object> types) {
		if (types == null) {
			return false;
		}
		ClauseNode node = item;
		// Tests the item itself, then each ancestor up to the root, checking both the node and its
		// conditions.
		do {
			if (node.matchesClause(types)) {
				return true;
			}
			List<ClauseCondition> conditions = node.getConditions();
			if (conditions != null)
				for (ClauseCondition cond : conditions) {
					if (cond.matches(types)) {
						return true;
					}
				}
			node = node.getParent();
		}
		while (node != null);
		return false;
	}

	private boolean isInWhereClause(ExpressionItem item, List<Object> types) {
		if (types == null) {
			return false;
		}
		ClauseNode node = item;
		do {
			if (node.matchesClause(types)) {
				return true;
			}
			List<ClauseCondition> conditions = node.getConditions();
			if (conditions != null) {
				for (ClauseCondition cond : conditions) {
					if (cond.matches(types)) {
						if ((cond instanceof ExpressionCondition)) {
							boolean isParamFilter = false;
							// Any non-empty property table turns on the check below. That check
							// ignores an expression condition when some EqualityCondition key has
							// that very expression as its operand, so such a condition does not
							// count as a match.
							Hashtable pd = this.session.getSchema().getProperties();
							if ((pd != null) && (pd.size() > 0)) {
								isParamFilter = true;
							}
							AbstractElement where = ((ExpressionCondition)cond).getExpression();
							if (isParamFilter) {
								boolean found = false;
								for (Object key : pd.keySet()) {
									if (((key instanceof EqualityCondition)) && (((EqualityCondition)key).getOperand() == where)) {
										found = true;
										break;
									}
								}
								if (found) {
									continue;
								}

							}

						}

						return true;
					}
				}
			}
			node = node.getParent();
		}
		while ((node != null) && (!(node instanceof SelectNode)));
		return false;
	}

	/**
	 * True only when the parent is a WhereNode and every ancestor above it, up to the root, is a
	 * SelectNode. For example, a WhereNode under a single SelectNode that has no parent is top
	 * level.
	 */
	private static boolean isTopLevelWhere(ExpressionItem item) {
		if (!(item.getParent() instanceof WhereNode)) {
			return false;
		}
		ClauseNode parent = item.getParent();
		do {
			ClauseNode grandParent = parent.getParent();
			if (grandParent == null) {
				return true;
			}
			if (!(grandParent instanceof SelectNode)) {
				return false;
			}
			parent = grandParent;
		}
		while (true);
	}
}
