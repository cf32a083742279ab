package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class TableResolverTest
{
    private final RelationInfo account = new RelationInfo("Account", "a", "Account");
    private final RelationInfo contact = new RelationInfo("Contact", "c", "Contact");
    private final TableResolver resolver = new TableResolver(List.of(account, contact));

    @Test
    void unqualifiedColumnBelongsToBaseTable()
    {
        assertSame(account, resolver.resolve(new FieldExpression2("Name")));
        assertEquals("a", resolver.getBaseAlias());
    }

    @Test
    void qualifierMatchesAliasThenTableName()
    {
        assertSame(contact, resolver.resolve(new FieldExpression2(SqlIdentifier.ofName("c"), "LastName")));
        assertSame(contact, resolver.resolve("Contact", null));
        assertNull(resolver.resolve(new FieldExpression2(SqlIdentifier.ofName("x"), "Id")));
    }

    @Test
    void joinRoleAndDirectness()
    {
        JoinRelation join = new JoinRelation();
        join.parentRelation = account;
        join.leftRelation = account;
        join.rightRelation = contact;
        join.fieldPath = "Contacts";
        join.setRole(JoinRelation.Role.CHILD_OF_MAIN);
        assertTrue(join.isRootJoin());
        assertTrue(join.isDirectJoin());
        assertTrue(join.isChildOfMain());
        assertFalse(join.isOther());
    }
}
