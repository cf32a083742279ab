package ZenriRel;

// The evaluation context of a connection: its functions and session, the statement's parameters, and the settings of the evaluation, if any.
public class DefaultEvaluationContext extends EvaluationContext
{
    private final ConnectionContext source;
    private final ParameterList parameters;
    private final ConfigMap settings;

    public DefaultEvaluationContext(ConnectionContext source, ParameterList parameters, ConfigMap settings)
    {
        this.source = source;
        this.parameters = parameters;
        this.settings = settings;
    }

    @Override
    public ConnectionContext getSource()
    {
        return source;
    }

    @Override
    public ParameterList getParameters()
    {
        return parameters;
    }

    @Override
    public ConfigMap getSettings()
    {
        return settings;
    }

    @Override
    public boolean isOpen()
    {
        return source != null;
    }

    @Override
    public ConnectionHolder findSession()
    {
        return source;
    }

    @Override
    public SelectSection getSelect()
    {
        return null;
    }

    @Override
    public ClauseSection getWhere()
    {
        return null;
    }

    @Override
    public ClauseSection getOrderBy()
    {
        return null;
    }

    @Override
    public ValueConverter getFromClause()
    {
        return null;
    }
}
