package ZenriRel;

// Builds the statement object that runs a SQL text on a connection.
public class StatementBuilder
{
    public BaseStatement create(ConnectionContext connection, int commandOptions, String sql) throws Exception
    {
        SelectQuery query = SelectQuery.parse(sql);
        BaseStatement statement = query.getType() == QueryType.TRUNCATE ? new TruncateQuery() : ScopeIdentityQuery.isScopeIdentity(query) ? new ScopeIdentitySelect() : new CachedSelectStatement();
        statement.connection = connection;
        statement.provider = connection;
        statement.capabilities = connection;
        statement.query = query;
        statement.target = query;
        statement.holder = query;
        statement.commandOptions = commandOptions;
        statement.settings = commandOptions;
        return statement;
    }
}
