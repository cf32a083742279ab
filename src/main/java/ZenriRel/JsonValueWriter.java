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
                quote(sb, e.getKey());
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
            quote(sb, value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
