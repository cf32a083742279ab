package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParsedStatementTest {

    @Test
    void namedRuleReplacesOrWithIn() throws Exception {
        ParsedStatement parsed = ParsedStatement.parse("SELECT Id FROM FieldDefinition WHERE DurableId = 'a' OR DurableId = 'b'");
        assertTrue(parsed.applyRules(RuleSet.of("replaceOrLogicalOperatorWithInClause"), null));
        assertEquals(FilterOperator.IN, ((EqualityCondition) ((SelectStatement) parsed.getStatement()).getWhereClause()).getOperator());
    }

    @Test
    void otherRulesLeaveTheStatement() throws Exception {
        ParsedStatement parsed = ParsedStatement.parse("SELECT Id FROM FieldDefinition WHERE DurableId = 'a' OR DurableId = 'b'");
        assertFalse(parsed.applyRules(RuleSet.of("SomeOtherRule"), null));
        assertEquals(LogicalOp.Or, ((CompoundCriterion) ((SelectStatement) parsed.getStatement()).getWhereClause()).getOperator());
    }
}
