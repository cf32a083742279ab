package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ConstantSubstituterTest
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
            return new TableList(new TableInfo[0]);
        }

        @Override
        public ColumnDef[] fetchColumns(String catalog, String schema, String table)
        {
            return new ColumnDef[] { column("Id", "aggregatable", String.valueOf("Opportunity".equals(table))), column("Name") };
        }

        private static ColumnDef column(String name, String... attributes)
        {
            return new ColumnDef(-1, name, name, "Account", name, 12, 0, 255, 0, 0, true, false, false, true, true, true, true, null, null,
                Arrays.asList(attributes));
        }
    }

    private static String rewrite(String sql) throws Exception
    {
        SelectQuery query = SelectQuery.parse(sql);
        new ConstantSubstituter(new Org()).rewrite(query);
        return query.getSelect().toString();
    }

    @Test
    void constantArgumentsOfACountAllQueryCountTheIdColumn() throws Exception
    {
        assertEquals("SELECT COUNT(*), COUNT(Opportunity.Id) FROM Opportunity", rewrite("SELECT COUNT(*), COUNT(1) FROM Opportunity"));
    }

    @Test
    void withoutAnAggregatableIdTheCountBecomesCountAll() throws Exception
    {
        assertEquals("SELECT COUNT(*), COUNT(*) FROM Account", rewrite("SELECT COUNT(*), COUNT(1) FROM Account"));
        assertEquals("SELECT COUNT(*), COUNT(Name) FROM Account", rewrite("SELECT COUNT(Id), COUNT(Name) FROM Account"));
    }

    @Test
    void queriesWithoutACountAllColumnAreLeftAlone() throws Exception
    {
        assertEquals("SELECT COUNT(1) FROM Account", rewrite("SELECT COUNT(1) FROM Account"));
    }
}
