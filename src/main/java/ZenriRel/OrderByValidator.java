package ZenriRel;

// SOQL sorts only on columns and aggregates; a literal string or a computed expression in ORDER BY is refused.
class OrderByValidator {
    public void validate(SelectQuery query) throws ParseException {
        ExpressionList<Junction> items = query.getOrderBy();
        if (items == null) {
            return;
        }
        for (Junction item : items) {
            AbstractElement node = item.getNode();
            while (node instanceof WrappedExpression) {
                node = ((WrappedExpression) node).getInner();
            }
            if (node == null || node instanceof FieldExpression || node instanceof AggregateExpression) {
                continue;
            }
            if (node instanceof LiteralExpression && !((LiteralExpression) node).isParameter()
                    && ((LiteralExpression) node).getNode().getObject() instanceof Number) {
                continue;
            }
            throw new ParseException("sql:orderby", "ORDER BY on the expression " + node + " is not supported; only columns and aggregates can be sorted.");
        }
    }
}
