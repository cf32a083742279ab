package ZenriRel;

import java.util.Objects;

// Tidies the WHERE clause that tools such as Tableau generate: drops parentheses and always-true terms like 1=1.
class QuerySimplifier {
    public void simplify(SelectQuery query) {
        AbstractSourceObject statement = query.getSource();
        if (statement == null || statement.getWhereClause() == null) {
            return;
        }
        AbstractElement where = simplify((AbstractElement) statement.getWhereClause());
        statement.setWhereClause(isAlwaysTrue(where) ? null : where);
    }

    AbstractElement simplify(AbstractElement node) {
        while (node instanceof WrappedExpression) {
            node = ((WrappedExpression) node).getInner();
        }
        if (!(node instanceof CompoundCriterion)) {
            return node;
        }
        CompoundCriterion compound = (CompoundCriterion) node;
        AbstractElement left = simplify(compound.getLeft());
        AbstractElement right = simplify(compound.getRight());
        LogicalOp op = compound.getOperator();
        if (op == LogicalOp.And) {
            if (isAlwaysTrue(left)) {
                return right;
            }
            if (isAlwaysTrue(right)) {
                return left;
            }
        } else if (op == LogicalOp.Or && (isAlwaysTrue(left) || isAlwaysTrue(right))) {
            return EqualityCondition.TRUE;
        }
        return new CompoundCriterion(left, op, right);
    }

    static boolean isAlwaysTrue(AbstractElement node) {
        if (!(node instanceof EqualityCondition)) {
            return false;
        }
        EqualityCondition condition = (EqualityCondition) node;
        if (condition.getOperator() == FilterOperator.TRUE) {
            return true;
        }
        if (condition.getOperator() != FilterOperator.EQUAL
                || !(condition.getLeft() instanceof LiteralExpression) || !(condition.getRight() instanceof LiteralExpression)) {
            return false;
        }
        LiteralExpression left = (LiteralExpression) condition.getLeft();
        LiteralExpression right = (LiteralExpression) condition.getRight();
        if (left.isParameter() || right.isParameter()) {
            return false;
        }
        Object a = left.getNode().getObject();
        Object b = right.getNode().getObject();
        return a != null && b != null && Objects.equals(String.valueOf(a), String.valueOf(b));
    }
}
