package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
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
        assertEquals("c", select.getJoinConditions().get(0).getSource().getSchema());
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
    void parsesArithmeticWithPrecedenceAndParameters() throws Exception {
        SelectStatement select = SelectQuery.parse("SELECT Amount * 2 + 1 AS x FROM Opportunity WHERE Amount - 3 > ?").getSelect();
        ArithmeticExpression sum = (ArithmeticExpression) select.getColumns().get(0).getElement();
        assertEquals(ArithmeticOperator.PLUS, sum.getOperator());
        assertEquals(ArithmeticOperator.MULTIPLY, ((ArithmeticExpression) sum.getLeft()).getOperator());
        EqualityCondition where = (EqualityCondition) select.getWhereClause();
        assertInstanceOf(ArithmeticExpression.class, where.getLeft());
        assertInstanceOf(FilterCriteria.class, where.getRight());
        assertEquals("SELECT ((Amount * 2) + 1) AS x FROM Opportunity WHERE (Amount - 3) > @p1", select.toString());
    }

    @Test
    void parsesUpdateWithAssignmentsAndWhere() throws Exception {
        SelectQuery query = SelectQuery.parse("UPDATE Account SET Name = 'x', Rating = Rating + 1 WHERE Id = @id");
        UpdateStatement update = query.getUpdate();
        assertEquals(QueryType.UPDATE, query.getType());
        assertEquals("Account", update.getTable().getValue());
        assertEquals(2, update.getAssignments().getColumns().size());
        assertEquals("UPDATE Account SET Name = 'x', Rating = (Rating + 1) WHERE Id = @id", update.toString());
    }

    @Test
    void parsesInsertAndUpsertRows() throws Exception {
        SelectQuery insert = SelectQuery.parse("INSERT INTO Account (Name, Rating) VALUES ('a', 1), ('b', 2)");
        assertEquals(2, insert.getInsert().getRows().size());
        assertEquals("INSERT INTO Account (Name, Rating) VALUES ('a', 1), ('b', 2)", insert.getStatement().toString());
        SelectQuery upsert = SelectQuery.parse("UPSERT INTO Account (Name) SELECT Name FROM Lead");
        assertEquals(QueryType.UPSERT, upsert.getType());
        assertNull(upsert.getInsert());
        assertEquals("Lead", upsert.getUpsert().getSelect().getTableName());
    }

    @Test
    void parsesDeleteAndTruncateIntoDeleteStatements() throws Exception {
        SelectQuery delete = SelectQuery.parse("DELETE FROM Account WHERE Name LIKE 'A%'");
        assertEquals("Account", delete.getDelete().getTable().getValue());
        assertEquals(FilterOperator.LIKE, ((EqualityCondition) delete.getWhereClause()).getOperator());
        SelectQuery truncate = SelectQuery.parse("TRUNCATE TABLE Contact");
        assertEquals(QueryType.TRUNCATE, truncate.getType());
        assertEquals("Contact", truncate.getTableName());
        assertNull(truncate.getWhereClause());
    }

    @Test
    void parsesCallParametersAndExecArguments() throws Exception {
        SelectQuery call = SelectQuery.parse("CALL GetThings(?, ?)");
        assertEquals(QueryType.CALL, call.getType());
        assertEquals(2, call.getStatement().getChildren().size());
        SelectQuery exec = SelectQuery.parse("EXECUTE GetDeleted Table = 'Account', 5");
        assertEquals(QueryType.EXEC, exec.getType());
        assertEquals("GetDeleted", exec.getName());
        assertEquals(2, exec.getArguments().getArguments().size());
        assertInstanceOf(FilterCriteria.class, exec.getArguments().getArguments().get(0).getElement());
    }

    @Test
    void parsesQualifiedNamesFromATokenSource() throws Exception {
        ExpressionBuilder name = IdentifierParser.parse(new IdentifierSource("Account.\"Billing City\""));
        assertEquals("Account", name.getAlias());
        assertEquals("Billing City", name.getValue());
        assertEquals("proc", IdentifierParser.toIdentifier(IdentifierParser.parseFull(new ResultCursor3("srv.db.dbo.proc"))).getValue());
    }

    @Test
    void parsesMergeWithMatchedAndNotMatchedClauses() throws Exception {
        MergeStatement merge = (MergeStatement) SelectQuery.parse("MERGE INTO Account USING Staging ON Account.ExtId = Staging.ExtId "
            + "WHEN MATCHED THEN UPDATE SET Name = Staging.Name WHEN NOT MATCHED THEN INSERT (ExtId, Name) VALUES (Staging.ExtId, Staging.Name)").getStatement();
        assertEquals("Staging", merge.getSource().getValue());
        assertEquals(2, merge.getClauses().size());
        assertEquals(MergeClauseType.MERGE_INSERT, merge.getClauses().get(1).getType());
    }

    @Test
    void parsesSchemaAndDropStatements() throws Exception {
        SelectQuery schema = SelectQuery.parse("CREATE SCHEMA IF NOT EXISTS s1");
        assertEquals("s1", ((CreateSchemaStatement) schema.getStatement()).getSchemaName());
        assertEquals("t1", SelectQuery.parse("DROP TABLE IF EXISTS t1").getCreateTable().getTable().getValue());
    }

    @Test
    void parsesPivotAndUnpivotOnTheTableTheyFollow() throws Exception {
        SqlIdentifier pivoted = SelectQuery.parse(
            "SELECT * FROM Opportunity o PIVOT (SUM(Amount) FOR StageName IN ('Won', 'Lost')) p").getSelect().getFromTables().get(0);
        assertEquals("Opportunity", pivoted.getValue());
        assertEquals("p", pivoted.getSchema());
        ParsedQuery spec = pivoted.getTvf();
        assertInstanceOf(PivotQueryParser.PivotSpec.class, spec);
        assertEquals(PivotMode.PIVOT, spec.getMode());
        assertEquals("o", spec.getSchemaName());
        SqlIdentifier unpivoted = SelectQuery.parse(
            "SELECT * FROM Sales UNPIVOT (Amount FOR Quarter IN (Q1, Q2)) u").getSelect().getFromTables().get(0);
        assertEquals(PivotMode.UNPIVOT, unpivoted.getTvf().getMode());
        assertThrows(ParseException.class, () -> SelectQuery.parse("SELECT * FROM Opportunity PIVOT (SUM(Amount) StageName IN ('Won')) p"));
    }

    @Test
    void malformedStatementGivesParseExceptionWithPosition() {
        ParseException e = assertThrows(ParseException.class, () -> SelectQuery.parse("SELECT Id FROM Account WHERE Name = "));
        assertTrue(e.getMessage().contains("position 36"), e.getMessage());
        ParseException extra = assertThrows(ParseException.class, () -> SelectQuery.parse("SELECT Id FROM Account Contact Lead"));
        assertTrue(extra.getMessage().contains("Lead"), extra.getMessage());
    }

    @Test
    void unrecognizedStatementCarriesAnErrorAndAKnownKeywordDoesNot() throws Exception {
        assertTrue(SelectQuery.parse("FOO bar").getError().getMessage().contains("FOO"));
        assertNull(SelectQuery.parse("GETDELETED FROM Account").getError());
    }

    @Test
    void builderBuildsAnIndependentCopyOfTheStatement() throws Exception {
        SelectQuery query = SelectQuery.parse("SELECT Name FROM Account WHERE Id = 'x'");
        AbstractSourceObject copy = query.toBuilder().build();
        assertTrue(copy != query.getStatement());
        assertEquals(query.getStatement().toString(), copy.toString());
        copy.setName("Changed");
        assertEquals("Account", query.getStatement().getDisplayName());
    }
}
