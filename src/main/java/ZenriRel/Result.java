package ZenriRel;

// A cursor over result rows: moves between rows, reads column values, and carries the update count of its statement.
public interface Result {
	boolean previous() throws Exception;

	boolean next() throws Exception;

	boolean seek(int row) throws Exception;

	void close() throws Exception;

	FieldMetadata[] getColumns() throws Exception;

	Object getValue(int column) throws Exception;

	Object getValue(int column, int sqlType) throws Exception;

	int getColumnCount();

	int getUpdateCount() throws Exception;

	void setHandler(ResultHandler handler);

	default String getNextLocator() {
		return "";
	}
}
