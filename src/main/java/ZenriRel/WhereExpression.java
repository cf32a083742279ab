package ZenriRel;

public class WhereExpression extends FieldExpression2
{
    public WhereExpression()
    {
        this(null);
    }

    public WhereExpression(SqlIdentifier table)
    {
        super(table, "*");
    }

    @Override
    public boolean matches(String columnName)
    {
        return false;
    }

    @Override
    public Object clone()
    {
        WhereExpression copy = new WhereExpression();
        copy.copyFrom(this);
        return copy;
    }
}
