package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class NegationNormalizerTest {

    private static EqualityCondition cond(String column, FilterOperator op, int value) {
        return new EqualityCondition(new FieldExpression2(column), op, new FilterCriteria(ValueType.NUMBER, String.valueOf(value)));
    }

    private static Expression normalize(Expression e) throws Exception {
        return new NegationNormalizer().transform(e);
    }

    @Test
    void pushesNotThroughAndWithDeMorgan() throws Exception {
        Expression result = normalize(new NotCriterion(new CompoundCriterion(cond("a", FilterOperator.EQUAL, 1), LogicalOp.And, cond("b", FilterOperator.BIGGER, 2))));

        CompoundCriterion or = assertInstanceOf(CompoundCriterion.class, result);
        assertEquals(LogicalOp.Or, or.getOperator());
        assertEquals(FilterOperator.NOT_EQUAL, ((EqualityCondition) or.getLeft()).getOperator());
        assertEquals(FilterOperator.SMALLER_EQUAL, ((EqualityCondition) or.getRight()).getOperator());
    }

    @Test
    void removesDoubleNegation() throws Exception {
        EqualityCondition inner = cond("a", FilterOperator.IN, 1);
        Expression result = normalize(new NotCriterion(new NotCriterion(inner)));

        assertSame(inner, result);
    }

    @Test
    void keepsNotAroundLike() throws Exception {
        EqualityCondition like = new EqualityCondition(new FieldExpression2("a"), FilterOperator.LIKE, new FilterCriteria(ValueType.STRING, "x%"));
        Expression result = normalize(new NotCriterion(like));

        NotCriterion not = assertInstanceOf(NotCriterion.class, result);
        assertSame(like, not.getOperand());
    }

    @Test
    void notOfConstantConditionIsEvaluated() {
        NotCriterion not = new NotCriterion(EqualityCondition.TRUE);

        assertEquals(!EqualityCondition.TRUE.getNode().asBoolean(false), not.getNode().asBoolean(true));
    }
}
