package ZenriRel;

import java.util.ArrayList;

// Output columns in order, each read from a source field (and, for system-table columns, a default value and SQL type).
public class ColumnMapping {
    private final ArrayList<String> columns = new ArrayList<String>();
    private final ArrayList<String> sources = new ArrayList<String>();
    private final ArrayList<String> defaults = new ArrayList<String>();
    private final ArrayList<Integer> types = new ArrayList<Integer>();

    public ColumnMapping() {
    }

    public ColumnMapping(String column, String source) {
        this(column, source, null, 12);
    }

    public ColumnMapping(String column, String source, String defaultValue, int sqlType) {
        add(column, source, defaultValue, sqlType);
    }

    public void addColumn(String column, String source) {
        add(column, source, null, 12);
    }

    private void add(String column, String source, String defaultValue, int sqlType) {
        columns.add(column);
        sources.add(source == null ? column : source);
        defaults.add(defaultValue);
        types.add(sqlType);
    }

    public int indexOf(String source) {
        for (int i = 0; i < sources.size(); i++) {
            if (Strings.equalsIgnoreCase(sources.get(i), source)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    public ArrayList<String> getColumnNames() {
        return new ArrayList<String>(columns);
    }
}
