package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExpressionTest
{
    private static LiteralExpression number(String text)
    {
        return new LiteralExpression(ValueType.NUMBER, text);
    }

    @Test
    void constantConditionsEvaluateWithSqlNullLogic()
    {
        EqualityCondition bigger = new EqualityCondition(number("10"), FilterOperator.BIGGER, number("9"));
        assertTrue(bigger.isEmpty());
        assertTrue(bigger.getNode().asBoolean(false));

        EqualityCondition unknown = new EqualityCondition(new LiteralExpression(Value.nullValue()), FilterOperator.EQUAL, number("1"));
        assertTrue(unknown.getNode().isNull());

        EqualityCondition isNull = new EqualityCondition(new LiteralExpression(Value.nullValue()), FilterOperator.IS, new LiteralExpression(Value.nullValue()));
        assertTrue(isNull.getNode().asBoolean(false));

        assertFalse(new CompoundCriterion(unknown, LogicalOp.And, new EqualityCondition(number("1"), FilterOperator.EQUAL, number("2"))).getNode().asBoolean(true));
        assertTrue(new CompoundCriterion(unknown, LogicalOp.Or, bigger).getNode().asBoolean(false));
        assertTrue(new CompoundCriterion(unknown, LogicalOp.And, bigger).getNode().isNull());
    }

    @Test
    void conditionOnColumnIsNotConstantAndRenders()
    {
        EqualityCondition cond = new EqualityCondition(new FieldExpression2("Name"), FilterOperator.EQUAL, new LiteralExpression(new Value(ValueType.STRING, "O'Hara")));
        CompoundCriterion where = new CompoundCriterion(cond, LogicalOp.Or, new EqualityCondition(new FieldExpression2("Id"), FilterOperator.IS_NOT, new LiteralExpression(Value.nullValue())));
        assertFalse(where.isEmpty());
        assertEquals("(Name = 'O''Hara' OR Id IS NOT NULL)", where.toString());
        assertEquals("NOT IN", EqualityCondition.operatorToString(FilterOperator.NOT_IN));
    }

    @Test
    void cloneCopiesTheWholeTree()
    {
        FieldExpression2 column = new FieldExpression2("Amount");
        EqualityCondition cond = new EqualityCondition(column, FilterOperator.SMALLER, number("5"));
        EqualityCondition copy = (EqualityCondition) cond.clone();
        assertNotSame(column, copy.getLeft());
        assertEquals("Amount", ((FieldExpression2) copy.getLeft()).getName());
        assertEquals(cond.toString(), copy.toString());
    }

    @Test
    void visitorDispatchesColumnsAndConditionsSeparately() throws Exception
    {
        List<String> seen = new ArrayList<String>();
        Visitor visitor = new Visitor()
        {
            public void visit(SqlIdentifier identifier) { seen.add("table"); }
            public void visit(AbstractSourceObject source) { seen.add("statement"); }
            public void visit(Expression expression) { seen.add("condition"); }
            public void visit(FieldExpression expression) { seen.add("column " + expression.getName()); }
            public void visit(IdentifierRef ref) { seen.add("alias"); }
        };
        new FieldExpression2("Id").accept(visitor);
        new EqualityCondition(new FieldExpression2("Id"), FilterOperator.EQUAL, number("1")).accept(visitor);
        assertEquals(List.of("column Id", "condition"), seen);
    }
}
