package ZenriRel;

public class Junction implements DeepCloneable
{
    private AbstractElement node;
    private SortOrder direction;
    private boolean nullsSpecified;
    private boolean nullsFirst;

    public Junction(AbstractElement node, SortOrder direction)
    {
        this(node, direction, false, false);
    }

    public Junction(AbstractElement node, SortOrder direction, boolean nullsSpecified, boolean nullsFirst)
    {
        this.node = node;
        this.direction = direction == null ? SortOrder.Asc : direction;
        this.nullsSpecified = nullsSpecified;
        this.nullsFirst = nullsFirst;
    }

    public AbstractElement getNode()
    {
        return node;
    }

    public SortOrder getDirection()
    {
        return direction;
    }

    public boolean isNullsSpecified()
    {
        return nullsSpecified;
    }

    public boolean isNullsFirst()
    {
        return nullsFirst;
    }

    @Override
    public Object clone()
    {
        return new Junction(node == null ? null : (AbstractElement) node.clone(), direction, nullsSpecified, nullsFirst);
    }

    @Override
    public String toString()
    {
        String s = ExpressionUtils.toSql(node) + (direction == SortOrder.Desc ? " DESC" : " ASC");
        return nullsSpecified ? s + (nullsFirst ? " NULLS FIRST" : " NULLS LAST") : s;
    }
}
