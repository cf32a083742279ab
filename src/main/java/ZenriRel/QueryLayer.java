package ZenriRel;

// The query layer of the connection chain: hands out no more rows of a query result than the query asks for, whatever the layers below return.
public class QueryLayer extends ConnectionLayer {
	public QueryLayer(ConnectionHolder connection, MetadataConnection2 next) {
		super(connection, next);
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new QueryLayer(connection, next.duplicate());
	}

	@Override
	public Result executeQuery(Statement2 statement, ElementList elements, int maxRows) throws Exception {
		Result result = next.executeQuery(statement, elements, maxRows);
		return maxRows > 0 && result instanceof QueryResult ? new LimitedResult((QueryResult) result, maxRows) : result;
	}

	private static final class LimitedResult extends DelegatingResult implements QueryResult {
		private final QueryResult result;
		private final int maxRows;
		private int row;

		LimitedResult(QueryResult result, int maxRows) {
			super(0, result);
			this.result = result;
			this.maxRows = maxRows;
		}

		@Override
		public ColumnDef[] getColumns() throws Exception {
			return result.getColumns();
		}

		@Override
		public boolean next() throws Exception {
			if (row >= maxRows || !super.next()) {
				return false;
			}
			row++;
			return true;
		}

		@Override
		public boolean previous() throws Exception {
			if (row <= 1 || !super.previous()) {
				return false;
			}
			row--;
			return true;
		}
	}
}
