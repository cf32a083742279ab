package ZenriRel;

public class SubqueryExpr extends AbstractElement
{
    private AbstractLoadStatement query;

    public SubqueryExpr(AbstractLoadStatement query)
    {
        this.query = query;
    }

    public AbstractLoadStatement getQuery()
    {
        return query;
    }

    public SelectStatement getStatement()
    {
        return (SelectStatement) query;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public Value getNode()
    {
        return Value.nullValue();
    }

    @Override
    public Object clone()
    {
        SubqueryExpr copy = new SubqueryExpr(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        AbstractLoadStatement other = ((SubqueryExpr) source).query;
        this.query = other == null ? null : (AbstractLoadStatement) other.clone();
    }

    @Override
    public String toString()
    {
        return "(" + query + ")";
    }
}
