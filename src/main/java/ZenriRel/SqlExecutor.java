package ZenriRel;

// The SQL executor of the connection chain: a statement that returns rows (SELECT, EXEC, CALL) runs as a query, any other as a change counted in rows.
public class SqlExecutor extends ConnectionLayer {
	public SqlExecutor(ConnectionHolder connection, MetadataConnection2 next) {
		super(connection, next);
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new SqlExecutor(connection, next.duplicate());
	}

	@Override
	public ExecutionResult executeStatement(Statement2 statement) throws Exception {
		SelectQuery query = statement instanceof CacheAware ? ((CacheAware) statement).getRequestInfo().getHandler() : null;
		if (query != null && query.isQueryCall()) {
			return new ExecutionResult(executeQuery(statement, new ElementList(), 0), -1);
		}
		return next.executeStatement(statement);
	}
}
