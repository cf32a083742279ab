package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SoqlBuilderTest
{
    static class Account extends ConnectionContext
    {
        Account()
        {
            super("Salesforce");
        }

        @Override
        public TableList listTables(String catalog, String schema, String table, boolean duplicate)
        {
            return new TableList(new TableInfo[] { new TableInfo("Account", null, null, "TABLE", "Account", "", "", Arrays.asList("label", "Account")) });
        }

        @Override
        public ColumnDef[] fetchColumns(String catalog, String schema, String table)
        {
            return new ColumnDef[] { column("Id", 12, "id"), column("Name", 12, "string"), column("AnnualRevenue", 8, "currency"),
                column("CreatedDate", 93, "datetime"), column("IsDeleted", 16, "boolean"), column("FilterScope", 12, "string") };
        }

        private static ColumnDef column(String name, int type, String sfType)
        {
            return new ColumnDef(-1, name, name, "Account", name, type, 0, 255, 0, 0, true, false, false, true, true, true, true, null, null,
                Arrays.asList("sf_type", sfType, "filterable", "true", "sortable", "true", "IsPseudoColumn", String.valueOf(name.equals("FilterScope"))));
        }
    }

    private static String soql(String sql) throws Exception
    {
        SelectQuery query = SelectQuery.parse(sql);
        return new SoqlBuilder(new Account(), (AbstractLoadStatement) query.getSource(), new SoqlFormatter()).build();
    }

    @Test
    void whereOrderByAndLimitAreWrittenAsSoql() throws Exception
    {
        assertEquals("SELECT Id, Name FROM Account WHERE Name = 'Acme' AND AnnualRevenue > 1000.0 ORDER BY Name DESC LIMIT 10",
            soql("SELECT Id, Name FROM Account WHERE Name = 'Acme' AND AnnualRevenue > 1000 ORDER BY Name DESC LIMIT 10"));
        assertEquals("SELECT Id FROM Account WHERE (Name IN ('a','b') OR IsDeleted = true) OFFSET 5",
            soql("SELECT Id FROM Account WHERE Name IN ('a','b') OR IsDeleted = true OFFSET 5"));
    }

    @Test
    void groupByAndHavingKeepAggregatesWithAliases() throws Exception
    {
        assertEquals("SELECT Name,COUNT(Id) rsbexpr FROM Account GROUP BY Name HAVING COUNT(Id) > 1",
            soql("SELECT Name, COUNT(Id) FROM Account GROUP BY Name HAVING COUNT(Id) > 1"));
        SelectQuery query = SelectQuery.parse("SELECT COUNT(Id) total, MAX(Name) FROM Account");
        SoqlBuilder builder = new SoqlBuilder(new Account(), (AbstractLoadStatement) query.getSource(), new SoqlFormatter());
        assertEquals("rsbexpr=total;rsbexpr1=MAX", builder.getAliasMapping());
    }

    @Test
    void tableAliasesAndWildcardResolveToTheObjectsFields() throws Exception
    {
        assertEquals("SELECT Name FROM Account a WHERE CreatedDate > 2020-01-01T00:00:00+00:00 ORDER BY Name ASC",
            soql("SELECT a.Name FROM Account a WHERE a.CreatedDate > '2020-01-01T00:00:00Z' ORDER BY a.Name"));
        assertEquals("SELECT Id, Name, AnnualRevenue, CreatedDate, IsDeleted FROM Account", soql("SELECT * FROM Account"));
    }

    @Test
    void filterScopeCriterionBecomesUsingScope() throws Exception
    {
        assertEquals("SELECT Id FROM Account USING SCOPE mine WHERE IsDeleted = false",
            soql("SELECT Id FROM Account WHERE FilterScope = 'mine' AND IsDeleted = false"));
    }

    @Test
    void nullIsOnlyComparedWithIs() throws Exception
    {
        assertEquals("SELECT Id FROM Account WHERE Name = null ", soql("SELECT Id FROM Account WHERE Name IS NULL"));
        assertThrows(ParseException.class, () -> soql("SELECT Id FROM Account WHERE Name = NULL"));
    }
}
