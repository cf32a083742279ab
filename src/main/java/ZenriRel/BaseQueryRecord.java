package ZenriRel;

import java.util.Vector;

// A result holding the rows of a source result that a filter's condition accepts, each row evaluated in memory; it reads them through DelegatingResult once prepared.
public class BaseQueryRecord extends DelegatingResult {
	protected final ConnectionContext connection;
	protected final AbstractSourceObject from;
	protected final Result source;
	private QueryFilter query;
	private Evaluator evaluator;
	private boolean hasDmlStatementContext;
	private RecordCursor cursor;
	private QueryOptions options;
	private boolean locked;

	public BaseQueryRecord(ConnectionContext connection, AbstractSourceObject from, Result source) {
		super(-1, null);
		this.connection = connection;
		this.from = from;
		this.source = source;
	}

	public void setQuery(QueryFilter query) {
		this.query = query;
	}

	public void setEvaluator(Evaluator evaluator) {
		this.evaluator = evaluator;
	}

	public void add(RecordCursor cursor) {
		this.cursor = cursor;
	}

	public void addOptions(QueryOptions options) {
		this.options = options;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void build() throws Exception {
		if (!locked) {
			prepare();
			locked = true;
		}
	}

	public void setHasDmlStatementContext(boolean hasDmlStatementContext) {
		this.hasDmlStatementContext = hasDmlStatementContext;
	}

	protected Evaluator evaluator() throws Exception {
		if (evaluator == null) {
			evaluator = new ExpressionEvaluator(source.getColumns());
		}
		return evaluator;
	}

	public void prepare() throws Exception {
		Evaluator rowEvaluator = evaluator();
		rowEvaluator.setHasDmlStatementContext(hasDmlStatementContext);
		Expression condition = query == null ? null : query.getCondition();
		Vector<Vector> accepted = new Vector<Vector>();
		while (source.next()) {
			if (rowEvaluator.accepts(condition, source)) {
				Vector row = new Vector();
				for (int i = 0; i < source.getColumnCount(); i++) {
					row.add(source.getValue(i));
				}
				accepted.add(row);
			}
		}
		MemoryResult rows = new MemoryResult(connection, source.getColumns(), accepted);
		rows.load();
		delegate = rows;
	}

	@Override
	public void close() throws Exception {
		super.close();
		source.close();
	}

	@Override
	public FieldMetadata[] getColumns() throws Exception {
		return source.getColumns();
	}

	@Override
	public int getColumnCount() {
		return source.getColumnCount();
	}

	@Override
	public int getUpdateCount() throws Exception {
		return source.getUpdateCount();
	}

	@Override
	public void setHandler(ResultHandler handler) {
		source.setHandler(handler);
	}
}
