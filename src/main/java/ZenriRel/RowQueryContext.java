package ZenriRel;

// The context of the driver's own SQL functions evaluated on fetched rows: the connection they run on, and text searched without case, as Salesforce compares text.
public class RowQueryContext extends QueryContext3 {
	private final ConnectionHolder connection;

	public RowQueryContext(ConnectionHolder connection) {
		this.connection = connection;
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public ConnectionHolder findSession() {
		return connection;
	}

	@Override
	public SelectSection getSelect() {
		return null;
	}

	@Override
	public ClauseSection getWhere() {
		return null;
	}

	@Override
	public ClauseSection getOrderBy() {
		return null;
	}

	@Override
	public ValueConverter getFromClause() {
		return null;
	}
}
