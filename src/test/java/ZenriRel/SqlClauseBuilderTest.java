package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SqlClauseBuilderTest
{
    @Test
    void combineParenthesizesOnlyWhenAsked()
    {
        assertEquals("(A = 1 OR B = 2)", SqlClauseBuilder.combine("A = 1", LogicalOp.Or, "B = 2", true));
        assertEquals("A = 1 AND B = 2", SqlClauseBuilder.combine("A = 1", LogicalOp.And, "B = 2", false));
    }

    @Test
    void negatedComparisonUsesNotOrTheOppositeOperator()
    {
        assertEquals("Amount > 5", SqlClauseBuilder.formatComparison("Amount", ">", "5", true, false));
        assertEquals("(NOT Amount > 5)", SqlClauseBuilder.formatComparison("Amount", ">", "5", true, true));
        assertEquals("COUNT(Id) <= 5", SqlClauseBuilder.formatComparison("COUNT(Id)", ">", "5", false, true));
    }

    @Test
    void nullTestsBecomeEqualityOperators()
    {
        assertEquals("=", SqlClauseBuilder.operatorSymbol(FilterOperator.IS));
        assertEquals("!=", SqlClauseBuilder.operatorSymbol(FilterOperator.IS_NOT));
        assertEquals("NOT IN", SqlClauseBuilder.operatorSymbol(FilterOperator.NOT_IN));
    }

    @Test
    void subqueryIsWrittenWithOptionalWhere()
    {
        assertEquals("AccountId IN (SELECT Id FROM Account WHERE Name = 'x')",
            SqlClauseBuilder.formatClause("AccountId", "IN", SqlClauseBuilder.formatSubquery("Id", "Account", "Name = 'x'"), true));
        assertEquals("SELECT Id FROM Account", SqlClauseBuilder.formatSubquery("Id", "Account", ""));
    }
}
