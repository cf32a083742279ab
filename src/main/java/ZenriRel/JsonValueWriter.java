package ZenriRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Builds a JSON document from values put at paths under /json (e.g. /json/Address/street); a name put twice at one place becomes an array.
public class JsonValueWriter {
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    public void reset() {
        root = new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public void put(String path, String value, JsonValueKind kind) {
        List<String> names = new ArrayList<String>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        if (!names.isEmpty() && names.get(0).equals("json")) {
            names.remove(0);
        }
        if (names.isEmpty()) {
            return;
        }
        Map<String, Object> parent = root;
        for (int i = 0; i < names.size() - 1; i++) {
            Object child = parent.get(names.get(i));
            if (child instanceof List) {
                List<Object> list = (List<Object>) child;
                child = list.get(list.size() - 1);
            }
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                parent.put(names.get(i), child);
            }
            parent = (Map<String, Object>) child;
        }
        String name = names.get(names.size() - 1);
        if (parent.containsKey(name)) {
            Object existing = parent.get(name);
            List<Object> list;
            if (existing instanceof List) {
                list = (List<Object>) existing;
            } else {
                list = new ArrayList<Object>();
                list.add(existing);
                parent.put(name, list);
            }
            list.add(value);
        } else {
            parent.put(name, value);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, root);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(JsonOption.STANDARD.format(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append(JsonOption.STANDARD.format(value.toString()));
        }
    }
}
