package ZenriRel;

import java.util.Vector;

// A result held in memory: given rows (each a Vector of column values) under given columns, or no rows with only an update count.
public class MemoryResult implements QueryResult {
	private final ColumnDef[] columns;
	private final Vector<Vector> rows;
	private final int updateCount;
	private final ValueConverter converter;
	private int cursor = -1;

	public MemoryResult(BindOptions connection, int updateCount) {
		this(connection, new FieldMetadata[0], new Vector<Vector>(), updateCount);
	}

	public MemoryResult(BindOptions connection, FieldMetadata[] columns, Vector<Vector> rows) {
		this(connection, columns, rows, -1);
	}

	private MemoryResult(BindOptions connection, FieldMetadata[] columns, Vector<Vector> rows, int updateCount) {
		this.columns = new ColumnDef[columns == null ? 0 : columns.length];
		for (int i = 0; i < this.columns.length; i++) {
			this.columns[i] = toColumnDef(columns[i]);
		}
		this.rows = rows == null ? new Vector<Vector>() : rows;
		this.updateCount = updateCount;
		this.converter = connection == null ? null : connection.getConverter();
	}

	private static ColumnDef toColumnDef(FieldMetadata column) {
		if (column instanceof ColumnDef) {
			return (ColumnDef) column;
		}
		return ColumnDef.copyWithLocation(column, column.getId(), column.getName(), column.getLabel(), column.getPath(), null,
				column.getTypeName(), null, column.getLength(), column.getScale(), column.getMaxLength(), column.getPrecision(),
				column.getDisplaySize(), column.isNillable(), column.isDefaultable(), column.isCaseSensitive(), column.isCreateable(),
				column.isUpdateable(), column.isFilterable(), column.isSortable(), column.getRelatedName(), column.getReferenceName());
	}

	public void load() {
		cursor = -1;
	}

	@Override
	public boolean previous() throws Exception {
		if (cursor <= 0) {
			return false;
		}
		cursor--;
		return true;
	}

	@Override
	public boolean next() throws Exception {
		if (cursor >= rows.size() - 1) {
			return false;
		}
		cursor++;
		return true;
	}

	@Override
	public boolean seek(int row) throws Exception {
		if (row < 0 || row >= rows.size()) {
			return false;
		}
		cursor = row;
		return true;
	}

	@Override
	public void close() throws Exception {
		cursor = -1;
	}

	@Override
	public ColumnDef[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getValue(int column) throws Exception {
		return rows.get(cursor).get(column);
	}

	@Override
	public Object getValue(int column, int sqlType) throws Exception {
		Object value = getValue(column);
		if (value == null || converter == null || sqlType == columns[column].getLength()) {
			return value;
		}
		return converter.convert(String.valueOf(value), sqlType, columns[column].getMaxLength());
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getUpdateCount() throws Exception {
		return updateCount;
	}

	@Override
	public void setHandler(ResultHandler handler) {
	}
}
