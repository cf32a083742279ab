package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

// The temporary tables (Name#TEMP) of one connection: rows kept in memory for the bulk and batch statements that read them back.
public class TempTable {
	public static final String ROW = "LastResultInfo#TEMP";

	private final Map<String, Table> tables = new HashMap<String, Table>();

	private static final class Table {
		final List<String> columns = new ArrayList<String>();
		final List<String[]> rows = new ArrayList<String[]>();
	}

	private static String keyOf(String name) {
		String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		return key.endsWith("#temp") ? key.substring(0, key.length() - 5) : key;
	}

	private Table find(String name) throws ApiException3 {
		Table table = tables.get(keyOf(name));
		if (table == null) {
			throw MessageCatalog2.formatError("The temporary table '{0}' does not exist.", name);
		}
		return table;
	}

	public synchronized void createTable(String name, FieldMetadata[] columns) {
		Table table = new Table();
		for (FieldMetadata column : columns) {
			table.columns.add(column.getTypeName());
		}
		tables.put(keyOf(name), table);
	}

	public synchronized void dropTable(String name) {
		tables.remove(keyOf(name));
	}

	public synchronized boolean tableExists(String name) {
		return tables.containsKey(keyOf(name));
	}

	public synchronized void insertRow(String name, PropertyMap row) throws ApiException3 {
		Table table = find(name);
		String[] values = new String[table.columns.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.get(table.columns.get(i));
		}
		table.rows.add(values);
	}

	public synchronized int insertRows(String name, InsertStatement statement) {
		Table table = tables.get(keyOf(name));
		if (table == null) {
			table = new Table();
			tables.put(keyOf(name), table);
		}
		List<Integer> positions = new ArrayList<Integer>();
		for (FieldExpression field : statement.getFields()) {
			int position = -1;
			for (int i = 0; i < table.columns.size() && position < 0; i++) {
				if (table.columns.get(i).equalsIgnoreCase(field.getColumnName())) {
					position = i;
				}
			}
			if (position < 0) {
				position = table.columns.size();
				table.columns.add(field.getColumnName());
			}
			positions.add(position);
		}
		for (List<AbstractElement> values : statement.getValues()) {
			String[] row = new String[table.columns.size()];
			for (int i = 0; i < positions.size() && i < values.size(); i++) {
				row[positions.get(i)] = values.get(i) == null ? null : values.get(i).getNode().format(null, Locale.US);
			}
			table.rows.add(row);
		}
		return statement.getValues().size();
	}

	public synchronized void writeRow(String name, Vector values) {
		Table table = tables.get(keyOf(name));
		if (table == null) {
			table = new Table();
			tables.put(keyOf(name), table);
		}
		String[] row = new String[values.size()];
		for (int i = 0; i < row.length; i++) {
			Object value = values.get(i);
			row[i] = value == null ? null : value.toString();
		}
		table.rows.add(row);
	}

	public synchronized List<PropertyMap> readRows(String name) throws ApiException3 {
		Table table = find(name);
		List<PropertyMap> rows = new ArrayList<PropertyMap>();
		for (String[] values : table.rows) {
			PropertyMap row = new PropertyMap();
			for (int i = 0; i < values.length && i < table.columns.size(); i++) {
				row.put(table.columns.get(i), values[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	public synchronized RowCursor openCursor(AbstractLoadStatement source) throws ApiException3 {
		Table table = find(source.getTableName());
		List<String> names = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		for (FieldExpression column : source.getColumns()) {
			if (column.isWildcard()) {
				for (int i = 0; i < table.columns.size(); i++) {
					names.add(table.columns.get(i));
					positions.add(i);
				}
				continue;
			}
			int position = -1;
			for (int i = 0; i < table.columns.size() && position < 0; i++) {
				if (table.columns.get(i).equalsIgnoreCase(column.getColumnName())) {
					position = i;
				}
			}
			if (position < 0) {
				throw MessageCatalog2.formatColumnError("The column '{0}' is not in the temporary table.", column.getColumnName());
			}
			names.add(column.hasColumnAlias() ? column.getColumnAlias() : table.columns.get(position));
			positions.add(position);
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : table.rows) {
			String[] values = new String[positions.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = positions.get(i) < row.length ? row[positions.get(i)] : null;
			}
			rows.add(values);
		}
		return new RowCursor(names.toArray(new String[0]), rows);
	}
}
