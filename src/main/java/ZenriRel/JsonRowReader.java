package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Reads a JSON text into rows: each configured path gives one row of its object's properties (or one per array item).
public class JsonRowReader {

    private final ArrayList<Row> rows = new ArrayList<Row>();
    private Hashtable mappings;
    private List<String> paths = new ArrayList<String>();
    private boolean rowPerArrayItem;
    private boolean strict = true;

    public JsonRowReader(ConnectionConfig context) {
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void configure(Hashtable mappings, List<String> paths, boolean rowPerArrayItem) {
        this.mappings = mappings;
        this.paths = paths == null ? new ArrayList<String>() : paths;
        this.rowPerArrayItem = rowPerArrayItem;
    }

    public void parse(String json) throws ApiException3 {
        rows.clear();
        JsonReader reader = new JsonReader();
        reader.setLenient(!strict);
        reader.setText(json);
        try {
            reader.parse();
        } catch (ApiException e) {
            if (strict) {
                throw ErrorFactory2.wrap(e);
            }
            return;
        }
        for (String path : paths) {
            if (!reader.hasPath(path)) {
                continue;
            }
            reader.moveTo(path);
            if (rowPerArrayItem && reader.getNodeType() == JsonReader.ARRAY) {
                int items = reader.getChildCount();
                for (int i = 1; i <= items; i++) {
                    reader.moveTo(path + "/[" + i + "]");
                    rows.add(toRow(reader));
                }
            } else {
                rows.add(toRow(reader));
            }
        }
    }

    private Row toRow(JsonReader reader) throws ApiException3 {
        RsbItem item = new RsbItem("row");
        for (int i = 0; i < reader.getChildCount(); i++) {
            String name = reader.getChildName(i);
            Object mapped = mappings == null ? null : mappings.get(reader.getPath() + "/" + name);
            item.putValue(mapped == null ? name : String.valueOf(mapped), reader.getChildValue(i));
        }
        return new Row(item, true);
    }

    public ArrayList<Row> getRows() {
        return rows;
    }
}
