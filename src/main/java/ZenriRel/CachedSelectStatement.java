/*
 * Runs a SELECT through a caching path. afterOpen turns on a cache option when caching is enabled.
 * prepare may rewrite the query for an accelerated engine and stores the resolved cache table.
 * fetchResult then creates the cache schema when the query asks for it, and executes. prepare must
 * run before fetchResult, since fetchResult reads the cacheTable and query that prepare leaves
 * behind.
 */
package ZenriRel;

class CachedSelectStatement
extends BaseStatement
{

	@Override
	public void afterOpen()
	throws Exception
	{
		super.afterOpen();

		if(this.cacheEnabled) this.setOption(128, "CACHE");
	}

	@Override
	public void prepare()
	throws Exception
	{
		// CacheEligibility receives this list, so a null list is replaced with an empty one first.
		if(this.parameters == null) this.parameters = new ParameterList();

		final CacheEligibility eligibility = new CacheEligibility(this.connection, this.parameters);
		final boolean isAccelerated = eligibility.isEligible(this.query);

		// An eligible query is written out as SQL text in the "Sqlite" dialect and parsed again,
		// so every later step sees the rewritten form.
		if(isAccelerated)
		{
			final String engine = "Sqlite";
			this.query = SelectQuery.parse(SqlWriter.forDialect(engine).write(this.query.getStatement()));
		}

		this.cacheTable = this.resolveCacheTable();
		super.prepare();
	}

	@Override
	public Result fetchResult()
	throws Exception
	{
		MetadataConnection2 conn = this.connection.getMetadataConnection(false);

		// Only a query with a cache clause triggers the schema step; other queries go straight to
		// preparation.
		if(this.query.getCacheClause() != null) this.prepareCacheSchema(conn, this.cacheTable);

		try
		{
			this.preparedRequest = conn.prepareStatement(new RequestInfo(this.query, this.commandOptions, null, null));
			return conn.executeQuery(this.preparedRequest, this.queryParameters, this.resultOptions);
		}
		catch(Exception ex)
		{
			// On failure the query text and the error message are logged at level 0, and the
			// original exception is rethrown unchanged.
			this.connection.log(0, LogCategory.QUERY, "Executed query: {0}. ", new Object[] { this.query.getText() });
			this.connection.log(0, LogCategory.CACHE, "Cache failed: {0}.", new Object[] { Strings.messageOf(ex) });
			throw ex;
		}
	}

	private void prepareCacheSchema(MetadataConnection2 connection, SqlIdentifier cacheId)
	throws Exception
	{
		if(!CacheSupport.needsSchema(connection, cacheId)) return;

		// first, try to cache the schema
		final String schema = cacheId.getValue();
		// The schema-only statement selects every column from the bracketed cache identifier value
		// and runs as a separate statement on the same connection.
		final String cacheSQL = "CACHE SCHEMA ONLY SELECT * FROM [" + schema + "]";
		QueryResult result = null;

		final StatementBuilder builder = new StatementBuilder();
		BaseStatement statement = builder.create(this.connection, 1, cacheSQL);
		try
		{
			result = statement.execute((ParameterList) null);
			result.close();
		}
		finally
		{
			if(result != null) result.close();
			if(statement != null) statement.close();
		}
	}
}
