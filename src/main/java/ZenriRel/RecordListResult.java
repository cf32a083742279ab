package ZenriRel;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// A result over Salesforce records: one row per record and one column per select-list item of the source, each value evaluated over the record.
public class RecordListResult implements Result {
	private final ConnectionContext connection;
	private final AbstractSourceObject source;
	private final List<ConfigMap> records;
	private Evaluator evaluator;
	private Hashtable parameters;
	private MemoryResult rows;

	public RecordListResult(ConnectionContext connection, AbstractSourceObject source, List<ConfigMap> records) {
		this.connection = connection;
		this.source = source;
		this.records = records;
	}

	public void setEvaluator(Evaluator evaluator) {
		this.evaluator = evaluator;
	}

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

	private MemoryResult rows() throws Exception {
		if (rows == null) {
			if (evaluator == null) {
				throw StatementErrors.create(ErrorCategory.CORE, "Result set is not ready.");
			}
			evaluator.setParameters(parameters);
			CloneableList<FieldExpression> columns = source.newColumnList();
			FieldMetadata[] metadata = new FieldMetadata[columns.size()];
			for (int i = 0; i < metadata.length; i++) {
				metadata[i] = describe(columns.get(i));
			}
			Vector<Vector> values = new Vector<Vector>();
			if (records != null) {
				for (ConfigMap record : records) {
					Vector row = new Vector();
					for (FieldExpression column : columns) {
						row.add(evaluator.evaluate(column, record).getObject());
					}
					values.add(row);
				}
			}
			rows = new MemoryResult(connection, metadata, values);
			rows.load();
		}
		return rows;
	}

	private FieldMetadata describe(FieldExpression column) {
		FieldMetadata field = column.getElement() == null ? evaluator.findField(column) : null;
		String name = column.hasAlias() ? column.getAlias() : column.getName();
		if (field != null && field.getTypeName().equalsIgnoreCase(name)) {
			return field;
		}
		return new ColumnDef(name, field == null ? 12 : field.getLength(), field == null ? 2000 : field.getMaxLength());
	}

	@Override
	public boolean previous() throws Exception {
		return rows().previous();
	}

	@Override
	public boolean next() throws Exception {
		return rows().next();
	}

	@Override
	public boolean seek(int row) throws Exception {
		return rows().seek(row);
	}

	@Override
	public void close() throws Exception {
		if (rows != null) {
			rows.close();
		}
	}

	@Override
	public FieldMetadata[] getColumns() throws Exception {
		return rows().getColumns();
	}

	@Override
	public Object getValue(int column) throws Exception {
		return rows().getValue(column);
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		return rows().getValue(column, sqlType);
	}

	@Override
	public int getColumnCount() {
		return source.newColumnList().size();
	}

	@Override
	public int getUpdateCount() throws Exception {
		return -1;
	}

	@Override
	public void setHandler(ResultHandler handler) {
	}
}
