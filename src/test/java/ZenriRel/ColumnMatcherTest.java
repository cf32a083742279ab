package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColumnMatcherTest {

    @Test
    void matchesAliasAgainstNameInSameOrUnknownTable() {
        FieldExpression2 named = new FieldExpression2(SqlIdentifier.ofName("Account"), "Name");
        FieldExpression2 aliased = new FieldExpression2(null, "x", "Name");

        assertTrue(new ColumnMatcher().matchesColumns(named, aliased));
    }

    @Test
    void differentTablesNeverMatch() {
        FieldExpression2 left = new FieldExpression2(SqlIdentifier.ofName("Account"), "Name", "Name");
        FieldExpression2 right = new FieldExpression2(SqlIdentifier.ofName("Contact"), "Name", "Name");

        assertFalse(new ColumnMatcher().matchesColumns(left, right));
    }

    @Test
    void tableAliasMatchesTableName() {
        SqlIdentifier account = SqlIdentifier.builderWithParts(null, null, "Account").setSchema("a").build();
        SqlIdentifier qualifier = SqlIdentifier.builderWithParts(null, null, "a").build();

        assertTrue(new ColumnMatcher().matchesColumns(new FieldExpression2(account, "Name"), new FieldExpression2(qualifier, "x", "Name")));
    }
}
