package ZenriRel;

// Runs a parsed query on the metadata connection of its connection settings: build() readies the request, getPlan() prepares and executes it.
public abstract class AbstractResultProcessor
{
    protected BindOptions connection;
    protected SelectQuery query;
    protected int mode;
    protected RequestInfo request;

    public void setConnection(BindOptions connection)
    {
        this.connection = connection;
    }

    public void setQuery(SelectQuery query)
    {
        this.query = query;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public abstract void reset() throws Exception;

    public void build() throws Exception
    {
        reset();
        request = new RequestInfo(query, mode);
    }

    protected Statement2 createResult(MetadataConnection2 conn, RequestInfo ri) throws Exception
    {
        return conn.prepareStatement(ri);
    }

    protected QueryResult createPlan() throws Exception
    {
        MetadataConnection2 conn = ((ConnectionContext) connection).getMetadataConnection(false);
        Statement2 stmt = createResult(conn, request);
        Result result = conn.executeQuery(stmt, new ElementList(), 0);
        if (result == null || result instanceof QueryResult)
            return (QueryResult) result;
        throw StatementErrors.create(ErrorCategory.STMT, "The statement [{0}] did not return a query result.", query.getText());
    }

    public QueryResult getPlan() throws Exception
    {
        return rewritePlan(createPlan());
    }

    protected abstract QueryResult rewritePlan(QueryResult plan) throws Exception;
}
