package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OffsetZeroRowFilterTest
{
    static class Expr extends AbstractFunction
    {
        Expr(String name)
        {
            super(name, java.sql.Types.INTEGER, 1, 1);
        }

        @Override
        public Object evaluate(QueryContext3 context, Object[] args)
        {
            return Integer.valueOf(((Number) args[0]).intValue() * 2);
        }

        @Override
        public boolean isDeterministic()
        {
            return false;
        }
    }

    private static String rewrite(String sql) throws Exception
    {
        ConnectionSettings connection = new ConnectionSettings("Salesforce");
        connection.applyVisitor(new Expr("EXPR"));
        connection.applyVisitor(new Expr("TWICE"));
        SelectQuery query = SelectQuery.parse(sql);
        new OffsetZeroRowFilter(connection).rewrite(query);
        return query.getSelect().toString();
    }

    @Test
    void aLiteralOffsetOfZeroIsDropped() throws Exception
    {
        assertEquals("SELECT Name FROM Account LIMIT 5", rewrite("SELECT Name FROM Account LIMIT 5 OFFSET 0"));
        assertEquals("SELECT Name FROM Account LIMIT 5 OFFSET 10", rewrite("SELECT Name FROM Account LIMIT 5 OFFSET 10"));
    }

    @Test
    void anExprOffsetThatEvaluatesToZeroIsDropped() throws Exception
    {
        assertEquals("SELECT Name FROM Account", rewrite("SELECT Name FROM Account OFFSET EXPR(0)"));
        assertEquals("SELECT Name FROM Account OFFSET EXPR(3)", rewrite("SELECT Name FROM Account OFFSET EXPR(3)"));
    }

    @Test
    void otherFunctionsInTheOffsetAreKept() throws Exception
    {
        assertEquals("SELECT Name FROM Account OFFSET TWICE(0)", rewrite("SELECT Name FROM Account OFFSET TWICE(0)"));
        assertEquals("SELECT Name FROM Account OFFSET ABS(0)", rewrite("SELECT Name FROM Account OFFSET ABS(0)"));
    }
}
