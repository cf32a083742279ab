package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

// Collects a JSON response body and turns the object (or each array item) at the selected path into a row.
public class JsonResultHandler implements ExecutableStep {
    private final ApiRequest request;
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<ConfigMap> rows = new ArrayList<ConfigMap>();
    private Hashtable mappings;
    private String path = "/json";
    private boolean rowPerArrayItem;

    public JsonResultHandler(ApiRequest request) {
        this.request = request;
    }

    public void selectNode(Hashtable mappings, String path, boolean rowPerArrayItem) {
        this.mappings = mappings;
        this.path = path;
        this.rowPerArrayItem = rowPerArrayItem;
    }

    @Override
    public void reset() {
        text.setLength(0);
        rows.clear();
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    @Override
    public void finish() throws ApiException3 {
        rows.clear();
        JsonReader reader = new JsonReader();
        reader.setText(text.toString());
        try {
            reader.parse();
        } catch (ApiException e) {
            throw RteExceptions.dataSourceException(e);
        }
        if (!reader.hasPath(path)) {
            return;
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

    private ConfigMap toRow(JsonReader reader) {
        ConfigMap row = request == null ? new ConfigMap() : request.createConfigMap();
        for (int i = 0; i < reader.getChildCount(); i++) {
            String name = reader.getChildName(i);
            Object mapped = mappings == null ? null : mappings.get(reader.getPath() + "/" + name);
            row.put(mapped == null ? name : String.valueOf(mapped), reader.getChildValue(i));
        }
        return row;
    }

    public ArrayList getRows() {
        return rows;
    }
}
