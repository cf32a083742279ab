package ZenriRel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

// Rows of a property table: a heading row for each category, then its properties with their display name and value.
@SuppressWarnings("serial")
public class PropertyTableModel extends AbstractTableModel {
	private static final class Row {
		final boolean heading;
		final String category;
		final String name;
		final String propertyName;
		final String type;
		final String placeholder;
		final String[] enumValues;
		final boolean sensitive;
		final boolean multiLine;
		Object value;

		Row(boolean heading, String category, String name, String propertyName, String type, Object value,
				String placeholder, String[] enumValues, boolean sensitive, boolean multiLine) {
			this.heading = heading;
			this.category = category;
			this.name = name;
			this.propertyName = propertyName;
			this.type = type;
			this.value = value;
			this.placeholder = placeholder;
			this.enumValues = enumValues == null ? new String[0] : enumValues;
			this.sensitive = sensitive;
			this.multiLine = multiLine;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();

	public void addRow(String category, String name, String propertyName, String type, String value, String placeholder,
			String[] enumValues, boolean sensitive, boolean multiLine) {
		int first = rows.size();
		if (rows.isEmpty() || !Strings.areEqual(rows.get(rows.size() - 1).category, category)) {
			rows.add(new Row(true, category, category, null, null, null, null, null, false, false));
		}
		rows.add(new Row(false, category, name, propertyName, type, value, placeholder, enumValues, sensitive, multiLine));
		fireTableRowsInserted(first, rows.size() - 1);
	}

	public int findRow(String propertyName) {
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			if (!row.heading && Strings.equalsIgnoreCase(row.propertyName, propertyName)) {
				return i;
			}
		}
		return -1;
	}

	public void setValue(int row, Object value) {
		rows.get(row).value = value;
		fireTableCellUpdated(row, 1);
	}

	public boolean isHeading(int row) {
		return rows.get(row).heading;
	}

	public String getCategory(int row) {
		return rows.get(row).category;
	}

	public String getPropertyName(int row) {
		return rows.get(row).propertyName;
	}

	public String getType(int row) {
		return rows.get(row).type;
	}

	public String getPlaceholder(int row) {
		return rows.get(row).placeholder;
	}

	public boolean isEnum(int row) {
		return rows.get(row).enumValues.length > 0;
	}

	public String[] getEnumValues(int row) {
		return rows.get(row).enumValues;
	}

	public boolean isSensitive(int row) {
		return rows.get(row).sensitive;
	}

	public boolean isMultiLine(int row) {
		return rows.get(row).multiLine;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Property" : "Value";
	}

	@Override
	public Object getValueAt(int row, int column) {
		Row r = rows.get(row);
		return column == 0 ? r.name : r.value;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && !rows.get(row).heading;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (isCellEditable(row, column)) {
			setValue(row, value);
		}
	}
}
