package ZenriRel;

// Runs a parsed statement through the connection's query pipeline.
public class StatementExecutor
{
    public static ExecutionResult execute(SelectQuery query, BindOptions connection) throws Exception
    {
        return connection.getProcessor().executeStatement(new CacheAware(connection, new RequestInfo(query, 1)));
    }
}
