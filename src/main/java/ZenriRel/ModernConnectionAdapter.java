package ZenriRel;

// The top of the connection chain for a login that asks for multi-factor authentication: duplicates share the one session instead of logging in again, and each request is logged.
public class ModernConnectionAdapter extends ConnectionLayer {
	private final RequestLogger requests;
	private final boolean shared;

	public ModernConnectionAdapter(ConnectionHolder connection, MetadataConnection2 next, RequestLogger requests) {
		this(connection, next, requests, false);
	}

	private ModernConnectionAdapter(ConnectionHolder connection, MetadataConnection2 next, RequestLogger requests, boolean shared) {
		super(connection, next);
		this.requests = requests;
		this.shared = shared;
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new ModernConnectionAdapter(connection, next, requests, true);
	}

	@Override
	public Statement2 prepareStatement(RequestInfo request) throws Exception {
		requests.log(getLogger(), "prepare", request.getHandler() == null ? null : request.getHandler().getText());
		return next.prepareStatement(request);
	}

	@Override
	public ExecutionResult executeStatement(Statement2 statement) throws Exception {
		requests.log(getLogger(), "execute", textOf(statement));
		return next.executeStatement(statement);
	}

	@Override
	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		requests.log(getLogger(), "query", textOf(statement));
		return next.executeQuery(statement, elements, maxRows);
	}

	private static String textOf(Statement2 statement) {
		SelectQuery query = statement instanceof CacheAware ? ((CacheAware) statement).getRequestInfo().getHandler() : null;
		return query != null ? query.getText() : statement.toString();
	}

	@Override
	public void closeConnection() throws Exception {
		if (!shared) {
			next.closeConnection();
		}
	}
}
