package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// One side of a simple filter "column op value": the column (name and metadata) or the value(s) compared with it.
public class FilterValue {
    public String columnName;
    ColumnDef column;
    String value;
    List<String> values;

    public ColumnDef getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    void setValues(List<String> items) {
        values = new ArrayList<>(items);
        value = String.join(",", items);
    }
}
