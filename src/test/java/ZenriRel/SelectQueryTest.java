package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectQueryTest {

    @Test
    void parsesSelectWithJoinWhereGroupOrderLimit() throws Exception {
        SelectQuery query = SelectQuery.parse(
            "SELECT a.Name, COUNT(*) AS cnt FROM Account a LEFT JOIN Contact c ON a.Id = c.AccountId "
                + "WHERE a.Type = 'Customer' AND c.Age >= 18 GROUP BY a.Name ORDER BY cnt DESC LIMIT 10 OFFSET 5");
        SelectStatement select = query.getSelect();
        assertEquals(QueryType.SELECT, query.getType());
        assertEquals(2, select.getColumns().size());
        assertInstanceOf(AggregateExpression.class, select.getColumns().get(1));
        assertEquals("Account", select.getFromName());
        assertEquals(JoinKind.LEFT, select.getFromTables().get(1).getJoinType());
        assertInstanceOf(CompoundCriterion.class, select.getWhereClause());
        assertEquals(1, select.getGroupBy().size());
        assertEquals(SortOrder.Desc, select.getOrderBy().get(0).getDirection());
        assertEquals(10, select.getEndIndex());
        assertEquals(5, select.getStartIndex());
    }

    @Test
    void parsesInSubqueryAndIsNull() throws Exception {
        SelectStatement select = SelectQuery.parse(
            "SELECT Id FROM Contact WHERE AccountId IN (SELECT Id FROM Account) OR Email IS NOT NULL").getSelect();
        CompoundCriterion or = (CompoundCriterion) select.getWhereClause();
        assertEquals(LogicalOp.Or, or.getOperator());
        assertInstanceOf(SubqueryExpr.class, ((EqualityCondition) or.getLeft()).getRight());
        assertEquals(FilterOperator.IS_NOT, ((EqualityCondition) or.getRight()).getOperator());
    }

    @Test
    void detectsTheTypeOfOtherStatements() throws Exception {
        assertEquals(QueryType.UPDATE, SelectQuery.parse("UPDATE Account SET Name = 'x'").getType());
        assertEquals(QueryType.EXEC, SelectQuery.parse("EXECUTE GetDeleted Table = 'Account'").getType());
    }

    @Test
    void malformedStatementGivesParseExceptionWithPosition() {
        ParseException e = assertThrows(ParseException.class, () -> SelectQuery.parse("SELECT Id FROM Account WHERE Name = "));
        assertTrue(e.getMessage().contains("position 36"), e.getMessage());
        ParseException extra = assertThrows(ParseException.class, () -> SelectQuery.parse("SELECT Id FROM Account Contact Lead"));
        assertTrue(extra.getMessage().contains("Lead"), extra.getMessage());
    }
}
