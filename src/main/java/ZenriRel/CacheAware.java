package ZenriRel;

// A statement handle: the request (parsed SQL with its attributes) run on a provider, its own properties, and the executable statement attached to it; T is the row type its results carry.
public class CacheAware<T> extends Statement2
{
    private final RequestInfo request;
    private final ExecuteCommand command;
    private Statement3 target;

    public CacheAware(Object provider, RequestInfo request)
    {
        super(null);
        this.request = request;
        this.command = new ExecuteCommand(request.getHandler(), request.getStatementCount());
    }

    public CacheAware(Object provider, ExecuteCommand command)
    {
        super(null);
        this.command = command;
        this.request = new RequestInfo(command.getParsed(), 1);
    }

    private CacheAware(CacheAware<T> other)
    {
        super(null);
        this.request = other.request;
        this.command = other.command;
        this.getProperties().putAll(other.getProperties());
        this.target = other.target;
    }

    public RequestInfo getRequestInfo()
    {
        return request;
    }

    public RequestInfo getRequest()
    {
        return request;
    }

    public ExecuteCommand getCommand()
    {
        return command;
    }

    public Statement3 getTarget()
    {
        return target;
    }

    public void attach(Statement3 target)
    {
        this.target = target;
    }

    public void close() throws Exception
    {
        if (target != null)
            target.close();
        target = null;
    }

    @Override
    public SqlIdentifier getTable()
    {
        SelectQuery query = request.getHandler();
        return query == null ? super.getTable() : query.getTable();
    }

    @Override
    public boolean isNativeQuery()
    {
        SelectQuery query = request.getHandler();
        return query != null && FieldLabelResolver.findElement(query.getWhereClause(), "SOQL", false) != null;
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
        SelectQuery query = request.getHandler();
        if (query != null && query.getStatement() != null)
            query.getStatement().execute(visitor);
    }

    @Override
    public Object clone()
    {
        CacheAware<T> copy = new CacheAware<T>(this);
        copy.copyFrom(this);
        return copy;
    }
}
