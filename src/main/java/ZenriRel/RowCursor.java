package ZenriRel;

import java.util.List;

// Rows read back from a temporary table, one at a time; columns are numbered from 1 as in JDBC.
public class RowCursor implements RowIterator {
	private final String[] columns;
	private final List<String[]> rows;
	private int position = -1;

	public RowCursor(String[] columns, List<String[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	@Override
	public boolean next() {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int index) {
		return columns[index - 1];
	}

	@Override
	public int indexOf(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	public boolean hasValue(int index) {
		return getString(index) != null;
	}

	@Override
	public String getString(int index) {
		if (position < 0 || position >= rows.size() || index < 1 || index > columns.length) {
			return null;
		}
		return rows.get(position)[index - 1];
	}
}
