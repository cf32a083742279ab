package ZenriRel;

public class ProjectionNode extends ExpressionItem
{
    private final SqlIdentifier projectionIdentifier;

    public ProjectionNode(AbstractElement expression, SqlIdentifier identifier, String alias, SqlIdentifier projectionIdentifier)
    {
        super(ClauseType.SelectListItem, expression, identifier, alias);
        this.projectionIdentifier = projectionIdentifier;
    }

    public SqlIdentifier getProjectionIdentifier()
    {
        return projectionIdentifier;
    }
}
