package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class QueryRewriterTest {

    private static AggregateExpression call(String name, AbstractElement... args) {
        CloneableList<AbstractElement> list = new CloneableList<>();
        for (AbstractElement a : args) {
            list.add(a);
        }
        return new AggregateExpression(name, list);
    }

    private static SelectQuery select(FieldExpression... columns) {
        CloneableList<FieldExpression> list = new CloneableList<>();
        for (FieldExpression c : columns) {
            list.add(c);
        }
        return new SelectQuery(new SelectStatement(list, null, null, null, null, false, null, null, false, null, null, false, null));
    }

    @Test
    void planHoldsOnlyRulesTheQueryUsesAndRewritesNestedCallsInACopy() throws Exception {
        FieldExpression2 date = new FieldExpression2("CreatedDate");
        AggregateExpression upper = call("UPPER", call("DATE_ADD", date, new FilterCriteria(ValueType.NUMBER, "1")));
        SelectQuery query = select(new FieldExpression2("Name"), upper);

        List<ExpressionRule> plan = new QueryPlanner().plan(null, query);
        assertEquals(1, plan.size());
        assertInstanceOf(DateAddRewriter.class, plan.get(0));

        SelectQuery rewritten = QueryRewriter.applyPlan(query, plan);
        AggregateExpression outer = (AggregateExpression) rewritten.getSelect().newColumnList().get(1);
        assertEquals("DATEADD", ((AggregateExpression) outer.getArguments().get(0)).getName());
        assertEquals("DATE_ADD", ((AggregateExpression) upper.getArguments().get(0)).getName());
    }

    @Test
    void emptyPlanLeavesTheQueryAsIs() throws Exception {
        SelectQuery query = select(new FieldExpression2("Name"));
        List<ExpressionRule> plan = new QueryPlanner().plan(null, query);
        assertTrue(plan.isEmpty());
        assertSame(query, QueryRewriter.applyPlan(query, plan));
    }
}
