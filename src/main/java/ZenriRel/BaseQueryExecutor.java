package ZenriRel;

// A connection-chain layer that runs queries with their bound parameters on the next layer, preparing each statement first.
public abstract class BaseQueryExecutor extends ConnectionLayer {
	protected final Executor executor;

	protected BaseQueryExecutor(ConnectionHolder holder, MetadataConnection2 next) {
		super(holder, next);
		this.executor = next;
	}

	public MetadataConnection2 duplicate() throws Exception {
		return getClass().getConstructor(ConnectionHolder.class, MetadataConnection2.class).newInstance(connection, next.duplicate());
	}

	public void preprocess(Statement2 query) throws Exception {
		if (query == null || query.getCommand() == null || query.getCommand().getParsed() == null)
			throw StatementErrors.create(ErrorCategory.STMT, "The statement has no parsed command to execute.");
	}

	@Override
	public ExecutionResult executeStatement(Statement2 statement) throws Exception {
		preprocess(statement);
		return next.executeStatement(statement);
	}

	@Override
	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		if (elements == null || elements instanceof ParameterList)
			return executeQuery(statement, (ParameterList) elements, maxRows);
		ParameterList parameters = new ParameterList();
		parameters.addAll(elements);
		return executeQuery(statement, parameters, maxRows);
	}

	public QueryResult executeQuery(Statement2 query, ParameterList parameters, int fetchSize) throws Exception {
		preprocess(query);
		Result result = next.executeQuery(query, parameters == null ? new ParameterList() : parameters, fetchSize);
		if (result == null || result instanceof QueryResult)
			return (QueryResult) result;
		throw StatementErrors.create(ErrorCategory.STMT, "The statement did not return a query result.");
	}
}
