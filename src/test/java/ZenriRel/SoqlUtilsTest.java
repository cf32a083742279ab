package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SoqlUtilsTest
{
    @Test
    void quoteLiteralEscapesQuotesBackslashesAndControlCharacters()
    {
        assertEquals("'O\\'Brien\\\\x\\n'", SoqlUtils.quoteLiteral("O'Brien\\x\n", FilterOperator.EQUAL));
    }

    @Test
    void quoteLiteralKeepsLikeWildcardEscapes()
    {
        assertEquals("'100\\%'", SoqlUtils.quoteLiteral("100\\%", FilterOperator.LIKE));
        assertEquals("'100\\\\%'", SoqlUtils.quoteLiteral("100\\%", FilterOperator.EQUAL));
    }

    @Test
    void hasInSubqueryLooksThroughAndNotAndParentheses()
    {
        EqualityCondition plain = new EqualityCondition(new FieldExpression2("Name"), FilterOperator.EQUAL, new LiteralExpression(ValueType.STRING, "x"));
        EqualityCondition semiJoin = new EqualityCondition(new FieldExpression2("Id"), FilterOperator.IN, new SubqueryExpr(null));

        assertFalse(SoqlUtils.hasInSubquery(plain));
        assertTrue(SoqlUtils.hasInSubquery(new CompoundCriterion(plain, LogicalOp.And, new NotCriterion(new WrappedExpression(semiJoin)))));
    }

    @Test
    void resolveQualifierFindsTableByAliasOrFallsBackToFirstTable()
    {
        SqlIdentifier account = SqlIdentifier.builderWithParts(null, "a", "Account").build();
        SqlIdentifier contact = SqlIdentifier.builderWithParts(null, "c", "Contact").build();
        List<SqlIdentifier> tables = Arrays.asList(account, contact);

        SqlIdentifier qualifier = SqlIdentifier.builderWithParts(null, null, "c").build();
        assertSame(contact, SoqlUtils.resolveQualifier(new FieldExpression2(qualifier, "Name"), tables));
        assertSame(account, SoqlUtils.resolveQualifier(new FieldExpression2("Name"), tables));
    }
}
