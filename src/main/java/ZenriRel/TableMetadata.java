package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A described table: where it lives, its type and remarks, its columns, and each column's label (name/label pairs).
public class TableMetadata {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final boolean readOnly;
    private final String remarks;
    private final boolean system;
    private final List<String> columnLabels;
    private final ColumnDef[] columns;

    public TableMetadata(String catalog, String schema, String name, String type, boolean readOnly, String remarks,
            boolean system, List<String> columnLabels) {
        this(catalog, schema, name, type, readOnly, remarks, system, columnLabels, new ColumnDef[0]);
    }

    public TableMetadata(String catalog, String schema, String name, String type, boolean readOnly, String remarks,
            boolean system, List<String> columnLabels, ColumnDef[] columns) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.readOnly = readOnly;
        this.remarks = remarks;
        this.system = system;
        this.columnLabels = columnLabels == null ? new ArrayList<String>() : columnLabels;
        this.columns = columns == null ? new ColumnDef[0] : columns;
    }

    public String getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public ColumnDef[] getColumns() {
        return columns;
    }

    public List<String> getColumnNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < columnLabels.size(); i += 2) {
            names.add(columnLabels.get(i));
        }
        return names;
    }

    public String getColumnLabel(String column) {
        for (int i = 0; i + 1 < columnLabels.size(); i += 2) {
            if (Strings.sameName(columnLabels.get(i), column)) {
                return columnLabels.get(i + 1);
            }
        }
        return null;
    }
}
