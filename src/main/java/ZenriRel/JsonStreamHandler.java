package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

// Parses a JSON response: each item at the root path becomes the current values of the request, with the values the path map picks, and is handed to the listener.
public class JsonStreamHandler implements ExecutableStep {
    private final ApiRequest request;
    private final StringBuilder body = new StringBuilder();
    private Listener listener;
    private Hashtable pathMap;
    private String rootPath = "/json";

    public JsonStreamHandler(ApiRequest request) {
        this.request = request;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPathMap(Hashtable pathMap) {
        this.pathMap = pathMap;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void reset() {
        body.setLength(0);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        body.append(chars, start, length);
    }

    @Override
    public void finish() throws ApiException3 {
        String text = body.toString();
        if (text.trim().isEmpty()) {
            return;
        }
        JsonReader reader = new JsonReader();
        reader.setText(text);
        try {
            reader.parse();
        } catch (ApiException e) {
            throw RteExceptions.dataSourceException(e);
        }
        if (reader.hasPath(rootPath)) {
            reader.moveTo(rootPath);
            if (reader.getNodeType() == JsonReader.ARRAY) {
                int items = reader.getChildCount();
                for (int i = 1; i <= items; i++) {
                    emitRecord(reader, rootPath + "/[" + i + "]");
                }
            } else {
                emitRecord(reader, rootPath);
            }
        }
        if (listener != null) {
            listener.onFinish(request);
        }
    }

    private void emitRecord(JsonReader reader, String itemPath) throws ApiException3 {
        ConfigMap values = request.getValues();
        values.reset(null);
        reader.moveTo(itemPath);
        for (int i = 0; i < reader.getChildCount(); i++) {
            values.put(reader.getChildName(i), reader.getChildValue(i));
        }
        if (pathMap != null) {
            for (Enumeration e = pathMap.keys(); e.hasMoreElements();) {
                String path = String.valueOf(e.nextElement());
                String fullPath = path.startsWith("/") ? path : itemPath + "/" + path;
                if (reader.hasPath(fullPath)) {
                    reader.moveTo(fullPath);
                    if (reader.getNodeType() != JsonReader.NULL) {
                        values.put(String.valueOf(pathMap.get(path)), reader.getText());
                    }
                }
            }
        }
        if (listener != null) {
            listener.onRecord(request);
        }
        values.reset(null);
    }
}
