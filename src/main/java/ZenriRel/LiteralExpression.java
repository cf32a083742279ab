package ZenriRel;

public class LiteralExpression extends AbstractElement
{
    private final FilterCriteria criteria;

    public LiteralExpression(Value value)
    {
        this(new FilterCriteria(value));
    }

    public LiteralExpression(int type, String text)
    {
        this(new FilterCriteria(type, text));
    }

    public LiteralExpression(String parameterName)
    {
        this(new FilterCriteria(parameterName));
    }

    private LiteralExpression(FilterCriteria criteria)
    {
        this.criteria = criteria;
    }

    public static LiteralExpression getEmpty()
    {
        return new LiteralExpression(FilterCriteria.getEmpty());
    }

    public static LiteralExpression getNone()
    {
        return new LiteralExpression(FilterCriteria.getNone());
    }

    public String getFieldName()
    {
        return criteria.getFieldName();
    }

    public String getValueString()
    {
        return criteria.getValueString();
    }

    public boolean isParameter()
    {
        return criteria.hasFieldName();
    }

    public String toQueryString(QueryBuilder queryBuilder)
    {
        return criteria.toQueryString(queryBuilder);
    }

    @Override
    public boolean isEmpty()
    {
        return criteria.isEmpty();
    }

    @Override
    public Value getNode()
    {
        return criteria.getNode();
    }

    @Override
    public Object clone()
    {
        return new LiteralExpression((FilterCriteria) criteria.clone());
    }

    @Override
    public String toString()
    {
        return criteria.hasFieldName() ? criteria.getFieldName() : criteria.getValueString();
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
    }
}
