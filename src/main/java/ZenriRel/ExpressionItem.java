package ZenriRel;

public class ExpressionItem extends ClauseNode
{
    private final AbstractElement expression;
    private final SqlIdentifier identifier;
    private final String alias;
    private boolean windowed;
    private boolean join;
    private boolean joinOn;
    private boolean subQuery;
    private boolean grouped;
    private boolean skipped;

    public ExpressionItem(ClauseType type, AbstractElement expression, SqlIdentifier identifier, String alias)
    {
        super(type);
        this.expression = expression;
        this.identifier = identifier;
        this.alias = alias;
    }

    public AbstractElement getExpression()
    {
        return expression;
    }

    public SqlIdentifier getIdentifier()
    {
        return identifier;
    }

    public String getAlias()
    {
        return alias;
    }

    public boolean isWindowed()
    {
        return windowed;
    }

    public boolean isJoin()
    {
        return join;
    }

    public boolean isJoinOn()
    {
        return joinOn;
    }

    public boolean isSubQuery()
    {
        return subQuery;
    }

    public boolean isGrouped()
    {
        return grouped;
    }

    public void setSkipped(boolean skipped)
    {
        this.skipped = skipped;
    }
}
