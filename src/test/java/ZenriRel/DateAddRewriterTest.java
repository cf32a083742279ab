package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DateAddRewriterTest {

    private static AggregateExpression call(String name, AbstractElement... args) {
        CloneableList<AbstractElement> list = new CloneableList<>();
        for (AbstractElement a : args) {
            list.add(a);
        }
        return new AggregateExpression(name, list);
    }

    @Test
    void dateSubWithDaysBecomesDateaddWithNegatedAmount() throws Exception {
        FieldExpression2 date = new FieldExpression2("CreatedDate");
        AggregateExpression sub = call("DATE_SUB", date, new FilterCriteria(ValueType.NUMBER, "3"));
        DateAddRewriter rule = new DateAddRewriter();

        assertTrue(rule.matches(sub));
        AggregateExpression out = assertInstanceOf(AggregateExpression.class, rule.rewrite(sub));
        assertEquals("DATEADD", out.getName());
        assertEquals("DAY", out.getArgs().get(0).getNode().asString(null));
        assertEquals(-3, out.getArgs().get(1).getNode().asInt(0));
        assertSame(date, out.getArgs().get(2));
    }

    @Test
    void dateAddWithIntervalKeepsItsUnit() throws Exception {
        FieldExpression2 date = new FieldExpression2("CreatedDate");
        FilterCriteria two = new FilterCriteria(ValueType.NUMBER, "2");
        AggregateExpression add = call("ADDDATE", date, new DateIntervalExpression(two, new DateInterval(DateTimeUnit.MONTH)));

        AggregateExpression out = (AggregateExpression) new DateAddRewriter().rewrite(add);
        assertEquals("MONTH", out.getArgs().get(0).getNode().asString(null));
        assertSame(two, out.getArgs().get(1));
    }

    @Test
    void otherFunctionsDoNotMatch() {
        assertFalse(new DateAddRewriter().matches(call("DATE_ADD", new FieldExpression2("d"))));
        assertFalse(new DateAddRewriter().matches(call("NOW")));
    }
}
