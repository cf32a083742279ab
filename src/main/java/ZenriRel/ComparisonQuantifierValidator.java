package ZenriRel;

// SOQL compares a field with a subquery only through IN / NOT IN; a comparison such as = ANY (SELECT ...) is refused.
class ComparisonQuantifierValidator {
    public void validate(SelectQuery query) throws ParseException {
        AbstractSourceObject statement = query.getSource();
        if (statement == null) {
            return;
        }
        check((AbstractElement) statement.getWhereClause());
        if (statement instanceof SelectStatement) {
            check((AbstractElement) ((SelectStatement) statement).getHaving());
        }
    }

    private void check(AbstractElement node) throws ParseException {
        while (node instanceof WrappedExpression) {
            node = ((WrappedExpression) node).getInner();
        }
        if (node instanceof CompoundCriterion) {
            check(((CompoundCriterion) node).getLeft());
            check(((CompoundCriterion) node).getRight());
        } else if (node instanceof NotCriterion) {
            check(((NotCriterion) node).getOperand());
        } else if (node instanceof EqualityCondition) {
            EqualityCondition condition = (EqualityCondition) node;
            FilterOperator op = condition.getOperator();
            if (op != FilterOperator.IN && op != FilterOperator.NOT_IN
                    && (condition.getLeft() instanceof SubqueryExpr || condition.getRight() instanceof SubqueryExpr)) {
                throw new ParseException("sql:quantifier", "The comparison " + condition + " with a subquery is not supported; use IN or NOT IN.");
            }
        }
    }
}
