package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class OrMergeOptimizerTest {

    private static Expression optimize(String sql) throws Exception {
        SelectQuery query = SelectQuery.parse(sql);
        new OrMergeOptimizer().rewriteQuery(query);
        return query.getSelect().getWhereClause();
    }

    @Test
    void mergesOrOfOneColumnIntoOneInList() throws Exception {
        EqualityCondition merged = (EqualityCondition) optimize(
            "SELECT Id FROM Account WHERE Name = 'a' OR (Name IN ('b', 'c') OR Name IN ('d'))");
        assertEquals(FilterOperator.IN, merged.getOperator());
        assertEquals(4, ((ValueListExpression) merged.getRight()).getValues().length);
    }

    @Test
    void keepsOrOfDifferentColumns() throws Exception {
        CompoundCriterion or = (CompoundCriterion) optimize("SELECT Id FROM Account WHERE Name = 'a' OR Type = 'b'");
        assertEquals(LogicalOp.Or, or.getOperator());
        assertInstanceOf(EqualityCondition.class, or.getLeft());
    }

    @Test
    void mergesAnInListWithAnEqualityInsideANestedOr() throws Exception {
        CompoundCriterion or = (CompoundCriterion) optimize(
            "SELECT Id FROM Account WHERE Name IN ('a', 'b') OR (Name = 'c' OR Type = 'x')");
        EqualityCondition merged = (EqualityCondition) or.getRight();
        assertEquals(FilterOperator.IN, merged.getOperator());
        assertEquals(3, ((ValueListExpression) merged.getRight()).getValues().length);
        assertEquals(FilterOperator.EQUAL, ((EqualityCondition) or.getLeft()).getOperator());
    }
}
