package ZenriRel;

import java.util.Hashtable;
import java.util.Vector;

// Base of the writers that format each row a script call pushes: the columns the call's operation selects and declares, their labels and types.
public abstract class RecordFormatter implements RowWriter {
    protected boolean selectAll = false;
    protected boolean useRawColumnNames = false;
    protected Hashtable selectedColumns = new Hashtable();
    protected Operation operation = null;

    @Override
    public void initialize(ExecutionContext ctx) throws ApiException3 {
        begin(ctx);
    }

    @Override
    public void writeItem(ExecutionContext ctx, RsbItem item) throws ApiException3 {
        writeRecord(ctx, item);
    }

    public void begin(ExecutionContext request) throws ApiException3 {
        operation = OutputWriter.currentOperation(request);
        selectedColumns = new Hashtable();
        if (operation == null) {
            return;
        }
        for (int i = 0; i < operation.items.size(); i++) {
            String name = ((SelectItem) operation.items.get(i)).name;
            selectedColumns.put(name, name);
        }
        selectAll = selectedColumns.containsKey("*") && operation.properties.size() > 0;
    }

    public abstract void writeRecord(ExecutionContext ctx, RsbItem record) throws ApiException3;

    protected Vector getAllColumnNames() {
        Vector names = new Vector();
        for (int i = 0; operation != null && i < operation.properties.size(); i++) {
            names.add(((ColumnInfo) operation.properties.get(i)).getName());
        }
        return names;
    }

    protected ColumnInfo getColumnInfo(String name) {
        return OutputWriter.findColumn(operation, name);
    }

    protected String getColumnType(String name) {
        ColumnInfo column = getColumnInfo(name);
        return column == null ? null : column.getType();
    }

    protected String formatValue(String value, String type) {
        String t = type.toLowerCase();
        try {
            if (t.equals("bool") || t.equals("boolean")) {
                return Strings.toBoolean(value, false) ? "true" : "false";
            } else if (t.equals("date")) {
                return DateUtil.parse(value).format("yyyy-MM-dd");
            } else if (t.equals("datetime")) {
                return DateUtil.parse(value).format("yyyy-MM-dd HH:mm:ss");
            }
        } catch (Exception e) {
        }
        return value;
    }
}
