package ZenriRel;

import java.util.ArrayList;

// Collects UI API rows of picklist values; a dependent row whose controlling values have not arrived yet waits until write().
public abstract class PicklistRowReader implements PicklistRowSource {

    protected final ConnectionConfig context;
    protected final PicklistDependencyMap picklistColumns;
    protected final ArrayList<Row> pendingRows = new ArrayList<Row>();

    protected PicklistRowReader(ConnectionConfig context, PicklistDependencyMap picklistColumns) {
        this.context = context;
        this.picklistColumns = picklistColumns;
    }

    public abstract void addRow(Row row) throws ParseException;

    protected abstract void addDependentRow(Row row) throws ParseException;

    @Override
    public void process(ConfigMap row) throws ApiException3 {
        RsbItem item = new RsbItem("row");
        for (String name : row.keys()) {
            for (int i = 0; i < row.count(name); i++) {
                item.putValue(name, row.getValueAt(name, i));
            }
        }
        addRow(new Row(item, true));
    }

    @Override
    public void write() throws ApiException3 {
        ArrayList<Row> rows = new ArrayList<Row>(pendingRows);
        pendingRows.clear();
        for (Row row : rows) {
            addDependentRow(row);
        }
    }

    protected void addDependency(String tableName, String columnName, String value, String label, String isActive, String isDefault,
            String controllingColumn, String controllingValue, String controllingLabel, String controllingIsActive,
            String controllingIsDefault) {
        writeRow(context, tableName, columnName, value, label, isActive, isDefault,
                controllingColumn, controllingValue, controllingLabel, controllingIsActive, controllingIsDefault);
    }

    static void writeRow(ConnectionConfig output, String tableName, String columnName, String value, String label,
            String isActive, String isDefault, String controllingColumn, String controllingValue, String controllingLabel,
            String controllingIsActive, String controllingIsDefault) {
        ConfigMap row = output.nextRow();
        row.put("TableName", tableName);
        row.put("ColumnName", columnName);
        row.put("PickListValue", value);
        row.put("PickListLabel", label);
        row.put("PickListIsActive", isActive);
        row.put("PickListIsDefault", isDefault);
        row.put("DependentOn", controllingColumn);
        row.put("DependentValue", controllingValue);
        row.put("DependentLabel", controllingLabel);
        row.put("DependentIsActive", controllingIsActive);
        row.put("DependentIsDefault", controllingIsDefault);
        output.commitRow();
    }
}
