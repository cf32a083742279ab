package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class QuerySimplifierTest {

    private static EqualityCondition oneIsOne() {
        return new EqualityCondition(new LiteralExpression(new Value(ValueType.NUMBER, 1)), FilterOperator.EQUAL,
            new LiteralExpression(new Value(ValueType.NUMBER, 1)));
    }

    private static SelectQuery select(Expression where) {
        return new SelectQuery(new SelectStatement(new CloneableList<>(), where, null, null, null, false, null, null, false, null, null, false, null));
    }

    @Test
    void tautologyIsDroppedFromAndAndParenthesesAreRemoved() {
        EqualityCondition real = new EqualityCondition(new FieldExpression2("Name"), FilterOperator.EQUAL,
            new LiteralExpression(new Value(ValueType.STRING, "x")));
        SelectQuery query = select(new CompoundCriterion(new WrappedExpression(oneIsOne()), LogicalOp.And, new WrappedExpression(real)));
        new QuerySimplifier().simplify(query);
        assertSame(real, query.getSource().getWhereClause());
    }

    @Test
    void whereThatIsAlwaysTrueIsRemoved() {
        EqualityCondition real = new EqualityCondition(new FieldExpression2("Name"), FilterOperator.EQUAL,
            new LiteralExpression(new Value(ValueType.STRING, "x")));
        SelectQuery query = select(new CompoundCriterion(real, LogicalOp.Or, oneIsOne()));
        new QuerySimplifier().simplify(query);
        assertNull(query.getSource().getWhereClause());
    }
}
