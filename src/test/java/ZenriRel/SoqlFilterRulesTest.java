package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SoqlFilterRulesTest
{
    static class Org extends ConnectionContext
    {
        Org()
        {
            super("Salesforce");
        }

        @Override
        public TableList listTables(String catalog, String schema, String table, boolean duplicate)
        {
            return new TableList(new TableInfo[] {
                new TableInfo("Opportunity", null, null, "TABLE", "Opportunity", "", "", Arrays.asList("other:recordTypeId", "012000000000001")),
                new TableInfo("Account", null, null, "TABLE", "Account", "", "", Arrays.asList("label", "Account")) });
        }

        @Override
        public ColumnDef[] fetchColumns(String catalog, String schema, String table)
        {
            if ("Contact".equalsIgnoreCase(table))
            {
                return new ColumnDef[] { column("Contact", "Id"), column("Contact", "LastName"),
                    column("Contact", "AccountId", "referenceto", "Account", "relationshipName", "Account") };
            }
            return new ColumnDef[] { column("Account", "Id", "childtables", "Contact", "childtablerelatedfields", "AccountId", "relationshipnames", "Contacts"),
                column("Account", "Name") };
        }

        private static ColumnDef column(String table, String name, String... attributes)
        {
            return new ColumnDef(-1, name, name, table, name, 12, 0, 255, 0, 0, true, false, false, true, true, true, true, null, null,
                Arrays.asList(attributes));
        }
    }

    private static AbstractLoadStatement select(String sql) throws Exception
    {
        return (AbstractLoadStatement) SelectQuery.parse(sql).getSource();
    }

    private static String where(AbstractLoadStatement select)
    {
        Expression where = select.getWhereClause();
        return where == null ? null : where.toString();
    }

    @Test
    void recordTypeOfATableBecomesAFilter() throws Exception
    {
        Org org = new Org();
        AbstractLoadStatement select = select("SELECT o.Name FROM Opportunity o WHERE o.Amount > 10");
        new RecordTypeFilter(org).addRecordTypeFilters(select, new TableResolver(List.of(new RelationInfo("Opportunity", "o", "Opportunity"))));
        assertEquals("(o.Amount > 10 AND Opportunity.RecordTypeId = '012000000000001')", where(select));

        AbstractLoadStatement plain = select("SELECT Name FROM Account");
        new RecordTypeFilter(org).addRecordTypeFilters(plain, new TableResolver(List.of(new RelationInfo("Account", null, "Account"))));
        assertNull(where(plain));
    }

    private static String propagate(String sql) throws Exception
    {
        Org org = new Org();
        AbstractLoadStatement select = select(sql);
        TableResolver tables = new TableResolver(List.of(new RelationInfo("Account", "a", "Account"), new RelationInfo("Contact", "c", "Contact")));
        RelationshipResolver relations = new RelationshipResolver(org, select, new SoqlFormatter(), tables, false);
        new FilterPropagator(org).propagate(select, tables, relations);
        return where(select);
    }

    @Test
    void parentIdFilterIsCarriedToTheChildLookup() throws Exception
    {
        assertEquals("(a.Id = '001000000000001' AND Contact.AccountId = '001000000000001')",
            propagate("SELECT a.Name, c.LastName FROM Account a LEFT JOIN Contact c ON c.AccountId = a.Id WHERE a.Id = '001000000000001'"));
        assertEquals("a.Name = 'Acme'",
            propagate("SELECT a.Name, c.LastName FROM Account a LEFT JOIN Contact c ON c.AccountId = a.Id WHERE a.Name = 'Acme'"));
    }

    @Test
    void innerJoinedTablesMustHaveARow() throws Exception
    {
        Org org = new Org();
        AbstractLoadStatement select = select("SELECT c.LastName, a.Name FROM Contact c INNER JOIN Account a ON c.AccountId = a.Id");
        TableResolver tables = new TableResolver(List.of(new RelationInfo("Contact", "c", "Contact"), new RelationInfo("Account", "a", "Account")));
        new FilterPropagator(org).propagate(select, tables, new RelationshipResolver(org, select, new SoqlFormatter(), tables, false));
        assertEquals("Account.Id IS NOT NULL", where(select));
    }
}
