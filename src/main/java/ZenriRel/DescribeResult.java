package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The described columns of one table, found by column name or by label.
public class DescribeResult {
	private final List<ColumnDef> columns = new ArrayList<ColumnDef>();

	public DescribeResult() {
	}

	public DescribeResult(ColumnDef[] columns) {
		if (columns != null) {
			for (ColumnDef column : columns) {
				add(column);
			}
		}
	}

	public void add(ColumnDef column) {
		this.columns.add(column);
	}

	public int indexOf(String name, String alias) {
		if (name != null) {
			for (int i = 0; i < this.columns.size(); i++) {
				if (name.equalsIgnoreCase(this.columns.get(i).getTypeName()))
					return i;
			}
		}
		if (alias != null) {
			for (int i = 0; i < this.columns.size(); i++) {
				if (alias.equalsIgnoreCase(this.columns.get(i).resolve("label")))
					return i;
			}
		}
		return -1;
	}

	public int findColumn(String name, String alias) {
		return indexOf(name, alias);
	}

	public boolean hasField(String name, String alias) {
		return indexOf(name, alias) > -1;
	}

	public boolean hasColumn(String name) {
		return indexOf(name, null) > -1;
	}

	public boolean containsColumn(String name) {
		return hasColumn(name);
	}

	public ColumnDef getItem(int index) {
		return this.columns.get(index);
	}

	public ColumnDef getColumn(String name) {
		int index = indexOf(name, null);
		return index > -1 ? this.columns.get(index) : null;
	}

	public ColumnDef getField(String name) {
		return getColumn(name);
	}

	public String getDisplayName(String name) {
		ColumnDef column = getColumn(name);
		return column != null ? column.getTypeName() : name;
	}

	public ColumnDef[] getColumns() {
		return toArray();
	}

	public ColumnDef[] getFields() {
		return toArray();
	}

	public ColumnDef[] toArray() {
		return this.columns.toArray(new ColumnDef[0]);
	}
}
