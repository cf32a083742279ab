package ZenriRel;

// A result cursor whose columns are described by ColumnDef.
public interface QueryResult extends Result {
	@Override
	boolean next() throws Exception;

	boolean isFirst() throws Exception;

	@Override
	boolean seek(int row) throws Exception;

	@Override
	void close() throws Exception;

	@Override
	ColumnDef[] getColumns() throws Exception;

	default ColumnDef[] getMetadata() throws Exception {
		return getColumns();
	}

	@Override
	Object getValue(int column) throws Exception;

	Object getTypedValue(int column, int sqlType) throws Exception;

	@Override
	default Object getValue(int column, int sqlType) throws Exception {
		return getTypedValue(column, sqlType);
	}

	default Object getObject(int column, int sqlType) throws Exception {
		return getTypedValue(column, sqlType);
	}

	@Override
	int getRowCount();

	int getUpdateCount() throws Exception;
}
