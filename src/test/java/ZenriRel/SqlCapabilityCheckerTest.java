package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlCapabilityCheckerTest {

    private static PushdownPlan check(String sql, String... capabilities) throws Exception {
        List<String> enabled = Arrays.asList(capabilities);
        SqlCapabilityChecker checker = new SqlCapabilityChecker() {
            @Override
            protected boolean hasCapability(String name) {
                return enabled.contains(name);
            }
        };
        checker.setContext(null);
        return (PushdownPlan) checker.createStatement(new RequestInfo(SelectQuery.parse(sql), 1));
    }

    @Test
    void plainSelectIsLeftWholeToTheSource() throws Exception {
        PushdownPlan plan = check("SELECT Name FROM Account");
        assertEquals(Completeness.Complete, plan.getQuery());
        assertNull(plan.getParamsByField());
    }

    @Test
    void clausesTheSourceLacksAreComputedByTheDriver() throws Exception {
        PushdownPlan plan = check("SELECT Name FROM Account ORDER BY Name LIMIT 5", "orderby");
        assertEquals(Completeness.Partial, plan.getQuery());
        assertTrue(plan.getParamsByField().containsKey(ClauseType.Limit));
        assertFalse(plan.getParamsByField().containsKey(ClauseType.OrderBy));
        assertEquals(Completeness.Complete, check("SELECT Name FROM Account ORDER BY Name LIMIT 5", "orderby", "limit").getQuery());
    }

    @Test
    void aggregatesNeedTheirCapability() throws Exception {
        PushdownPlan plan = check("SELECT COUNT(Id) FROM Account");
        assertEquals(Completeness.Partial, plan.getQuery());
        assertTrue(plan.getParamsByField().containsKey(ClauseType.SelectListItem));
        assertEquals(Completeness.Complete, check("SELECT COUNT(Id) FROM Account", "aggs").getQuery());
    }

    @Test
    void partialCriteriaModeKeepsTheWhereClauseForTheDriver() throws Exception {
        PushdownPlan plan = check("SELECT Name FROM Account WHERE Name = 'x'");
        assertEquals(Completeness.Partial, plan.getQuery());
        assertTrue(plan.getParamsByField().containsKey(ClauseType.Where));
    }

    @Test
    void joinsWithoutCapabilityAreNotPushedAtAll() throws Exception {
        String sql = "SELECT a.Name FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId";
        PushdownPlan plan = check(sql);
        assertEquals(Completeness.None, plan.getQuery());
        assertTrue(plan.getParamsByField().containsKey(ClauseType.Join));
        assertEquals(Completeness.Complete, check(sql, "joins").getQuery());
    }
}
