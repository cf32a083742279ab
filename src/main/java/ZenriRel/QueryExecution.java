package ZenriRel;

/**
 * Used to execute SQL statements for internal use.
 */
public class QueryExecution {

	/**
	 * SQL statement to execute when asked.
	 */
	private final SelectQuery	connection;
	private final ElementList	query;

	/**
	 * Statement and result set created for execution.
	 */
	private Statement2	statement;
	private Result				resultSet;

	/**
	 * Construct executor with query and its elements.
	 */
	public QueryExecution(SelectQuery queryConnection, ElementList queryText) {

		connection = queryConnection;
		query = queryText;
	}

	/**
	 * Execute statement with connection and return result set.
	 * 
	 * @param connection
	 *            Connection used to run query.
	 * @return Result from query.
	 * @throws Exception
	 */
	public Result execute(MetadataConnection2 connection) throws Exception {

		// this.connection is the SelectQuery field, not the connection parameter that shadows it.
		statement = connection.prepareStatement(new RequestInfo(this.connection, 1));

		resultSet = connection.executeQuery(statement, query, 0);

		// Pass back result from query.
		return resultSet;
	}

	/**
	 * Close result set and statement when done.
	 */
	public void close() {

		// Close result set and statement, ignoring errors.
		if( resultSet != null){
			// Errors are ignored, so a failing result-set close still lets the statement close.
			// Calling close() before execute() does nothing.
			try {
				resultSet.close();
			} catch( Exception exception) {
			}
		}

		if( statement != null){
			// If the statement is not CacheAware, the cast fails, and that exception is ignored as
			// well.
			try {
				((CacheAware) statement).close();
			} catch( Exception exception) {
			}
		}
	}
}
