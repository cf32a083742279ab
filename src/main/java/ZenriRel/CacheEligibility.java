package ZenriRel;

// Decides whether a SELECT can be answered from the local cache: caching is on (AutoCache), the query reads plain tables and all its parameters are bound.
public class CacheEligibility
{
    private final ConnectionContext connection;
    private final ParameterList parameters;

    public CacheEligibility(ConnectionContext connection, ParameterList parameters)
    {
        this.connection = connection;
        this.parameters = parameters;
    }

    public boolean isEligible(SelectQuery query)
    {
        if (query == null || query.getSelect() == null || connection == null)
            return false;
        if (!Strings.toBoolean(connection.getProperty("AutoCache"), false))
            return false;
        CloneableList<SqlIdentifier> tables = query.getSelect().getFromTables();
        if (tables.isEmpty())
            return false;
        for (SqlIdentifier table : tables)
        {
            if (table.hasNested() || table.hasSubQuery() || table.getTvf() != null)
                return false;
        }
        if (parameters != null)
        {
            for (Parameter parameter : parameters)
            {
                if (parameter == null || parameter.getObject() == null)
                    return false;
            }
        }
        return true;
    }
}
