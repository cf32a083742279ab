package ZenriRel;

// What the SELECT body of a parsed query allows: whether it can be rewritten before it runs and whether it joins tables.
public class QueryInfo
{
    private final SelectStatement select;

    public QueryInfo(SelectStatement select)
    {
        this.select = select;
    }

    public boolean isRewritable()
    {
        return select != null && select.getTable() != null;
    }

    public boolean hasJoins()
    {
        return select != null && !select.getJoinConditions().isEmpty();
    }
}
