package ZenriRel;

// The paging layer of the connection chain: asks Salesforce for queries page by page, in pages of the options' size, and fetches the following pages when the options say so.
public class PagingExecutor extends ConnectionLayer {
	private final ExecutionOptions options;

	public PagingExecutor(ConnectionHolder connection, MetadataConnection2 next, ExecutionOptions options) {
		super(connection, next);
		this.options = options;
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new PagingExecutor(connection, next.duplicate(), options);
	}

	@Override
	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		if (options.enabled && statement instanceof CacheAware) {
			CacheAware handle = (CacheAware) statement;
			handle.setProperty("pagesize", String.valueOf(maxRows > 0 && maxRows < options.fetchSize ? maxRows : options.fetchSize));
			handle.setProperty("autofetch", String.valueOf(options.autoFetch));
		}
		return next.executeQuery(statement, elements, maxRows);
	}
}
