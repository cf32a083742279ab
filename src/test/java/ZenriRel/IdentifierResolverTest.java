package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IdentifierResolverTest {

    @Test
    void toolingObjectsAreSpecialWhateverTheCase() {
        assertTrue(IdentifierResolver.isSpecialObjectName("fielddefinition"));
        assertFalse(IdentifierResolver.isSpecialObjectName("Account"));
        assertFalse(IdentifierResolver.isSpecialObjectName(null));
    }

    @Test
    void countStarIsToldFromCountOfAColumn() throws Exception {
        assertTrue(IdentifierResolver.isCountStar(firstColumn("SELECT COUNT(*) FROM Account")));
        assertFalse(IdentifierResolver.isCountStar(firstColumn("SELECT COUNT(Id) FROM Account")));
    }

    private static AggregateExpression firstColumn(String sql) throws Exception {
        return (AggregateExpression) ((SelectStatement) ParsedStatement.parse(sql).getStatement()).getColumns().get(0);
    }

    @Test
    void firstEntityIsTheFirstTableOfTheFromClause() throws Exception {
        AbstractLoadStatement select = (AbstractLoadStatement) ParsedStatement.parse(
            "SELECT a.Id FROM Account a INNER JOIN Contact c ON c.AccountId = a.Id").getStatement();
        assertEquals("Account", IdentifierResolver.getFirstEntityName(select));
    }
}
