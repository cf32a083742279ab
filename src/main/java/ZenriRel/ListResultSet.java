/*
 * In-memory Result backed by a list of row arrays, with a cursor that starts before the first row
 * at -1. Rows are appended with addRow. They are then read by moving the cursor with next,
 * previous or seek and fetching column values from the current row. Value and column-count reads
 * need the cursor on an existing row.
 */
package ZenriRel;

import java.util.ArrayList;

class ListResultSet implements Result {
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();
	private int cursor = -1;
	private FieldMetadata[] columns;
	private ValueConverter converter;
	
	public ListResultSet(FieldMetadata[] columns, ValueConverter converter) {
		this.columns = columns;
		this.converter = converter;
	}
	
	public void addRow(Object[] row) {
		rows.add(row);
	}

	@Override
	public boolean previous() throws Exception {
		if (cursor == 0) {
			return false;
		}
		cursor--;
		return true;
	}
	
	@Override
	public boolean next() throws Exception {
		// Stops at the last row: with 3 rows, next succeeds three times (cursor 0, 1, 2) and then
		// returns false. With no rows, -1 equals size - 1, so it returns false at once.
		if (cursor == rows.size() - 1) {
			return false;
		}
		cursor++;
		return true;
	}

	@Override
	public boolean seek(int position) throws Exception {
		// Out-of-range positions leave the cursor where it was and return false.
		if ((position >= 0) && (position < this.rows.size())) {
			this.cursor = position;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws Exception {
		// Closing drops all rows and resets the cursor, so next returns false until rows are added
		// again.
		this.cursor = -1;
		this.rows = new ArrayList<Object[]>();
	}
	
	@Override
	public void setHandler(ResultHandler listener) {		
	}
	
	@Override
	public FieldMetadata[] getColumns() throws Exception {
		return columns;
	}
	
	@Override
	public Object getValue(int columnIndex) throws Exception {
		return rows.get(cursor)[columnIndex];	
	}
	
	@Override
	public Object getValue(int columnIndex, int columnType) throws Exception {
		Object value = rows.get(cursor)[columnIndex];
		// Nulls are returned unconverted; other values reach the converter as their String.valueOf
		// text, along with the column's max length.
		if (value == null) {
			return value;
		}

		if (columnType != this.columns[columnIndex].getLength()) {
			int maxBytes = this.columns[columnIndex].getMaxLength();
			value = this.converter.convert((Object) String.valueOf(value), columnType, maxBytes);
		}
		
		return value;
	}
	
	@Override
	public int getColumnCount() {
		// Counts the current row's array length rather than the column metadata.
		return rows.get(cursor).length;
	}
	
	@Override
	public int getUpdateCount() throws Exception {
		return -1;
	}

}
