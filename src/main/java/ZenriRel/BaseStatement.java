package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A statement run on a connection: open, validate, detect, prepare, apply its filter, then fetch its result (the one step each subclass gives).
public abstract class BaseStatement
{
    protected ConnectionContext connection;
    protected ConnectionContext provider;
    protected ConnectionContext capabilities;
    protected SelectQuery query;
    protected SelectQuery target;
    protected SelectQuery holder;
    protected SqlIdentifier table;
    protected SqlIdentifier cacheTable;
    protected ParameterList parameters;
    protected ElementList queryParameters;
    protected Statement2 cursor;
    protected Statement2 statement;
    protected Statement2 preparedRequest;
    protected int commandOptions = 1;
    protected int settings = 1;
    protected int resultOptions;
    protected int fetchOptions;
    protected int options;
    protected boolean cacheEnabled;
    protected boolean checkPermissions = true;
    private final List<String> optionNames = new ArrayList<String>();
    private boolean opened;

    public void open() throws Exception
    {
        if (!opened)
        {
            opened = true;
            afterOpen();
        }
    }

    public void afterOpen() throws Exception
    {
        if (query == null && target != null)
            query = target;
        if (table == null && query != null)
            table = query.getTable();
    }

    public void setOption(int flag, String name)
    {
        options |= flag;
        if (name != null && !optionNames.contains(name))
            optionNames.add(name);
    }

    public void validate() throws Exception
    {
        if (query == null && target == null)
            throw StatementErrors.create(ErrorCategory.STMT, "No statement to execute.");
    }

    public void validateStatement() throws Exception
    {
        validate();
    }

    public void detect() throws Exception
    {
        if (table == null && query != null)
            table = query.getTable();
    }

    public void prepare() throws Exception
    {
        if (parameters == null)
            parameters = new ParameterList();
        queryParameters = new ElementList(parameters.size());
        queryParameters.addAll(parameters);
    }

    public void prepareExecution() throws Exception
    {
        open();
        detect();
        prepare();
    }

    public void applyFilter() throws Exception
    {
    }

    protected MetadataConnection2 getConnection() throws Exception
    {
        return connection.getMetadataConnection(false);
    }

    protected SqlIdentifier resolveCacheTable()
    {
        SqlIdentifier source = query == null ? null : query.getTable();
        return source == null ? null : source.getRoot();
    }

    public void requirePermission(int flag, String operation) throws Exception
    {
        if ((flag & 1) != 0 && connection != null && Strings.toBoolean(connection.getProperty("ReadOnly"), false))
            throw StatementErrors.create(ErrorCategory.STMT, "The connection is read-only: [{0}] is not allowed.", operation);
    }

    public Statement2 execute() throws Exception
    {
        prepareExecution();
        validateStatement();
        applyFilter();
        return cursor;
    }

    public QueryResult execute(ParameterList parameters) throws Exception
    {
        this.parameters = parameters;
        open();
        validate();
        detect();
        prepare();
        applyFilter();
        Result result = fetchResult();
        if (result == null || result instanceof QueryResult)
            return (QueryResult) result;
        throw StatementErrors.create(ErrorCategory.STMT, "The statement did not return a query result.");
    }

    public abstract Result fetchResult() throws Exception;

    public void close() throws Exception
    {
        cursor = null;
        statement = null;
        preparedRequest = null;
        opened = false;
    }
}
