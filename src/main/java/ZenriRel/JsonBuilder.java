package ZenriRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Builds a JSON document from path/value pairs such as "/json/records[1]/Name"; the first segment names the root.
public class JsonBuilder {

    private final Map<String, Object> root = new LinkedHashMap<String, Object>();

    public void put(String path, String value, JsonOption option) {
        String[] segments = splitPath(path);
        if (segments.length < 2) {
            throw new IllegalArgumentException("The JSON path '" + path + "' names no value under the root.");
        }
        Map<String, Object> node = root;
        for (int i = 1; i < segments.length - 1; i++) {
            node = childObject(node, segments[i]);
        }
        String last = segments[segments.length - 1];
        String written = option.format(value);
        int index = indexOf(last);
        if (index < 0) {
            node.put(last, new RawValue(written));
        } else {
            List<Object> list = array(node, nameOf(last));
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, new RawValue(written));
        }
    }

    public void clear() {
        root.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, root);
        return sb.toString();
    }

    private static String[] splitPath(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> childObject(Map<String, Object> node, String segment) {
        int index = indexOf(segment);
        if (index < 0) {
            Object child = node.get(segment);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(segment, child);
            }
            return (Map<String, Object>) child;
        }
        List<Object> list = array(node, nameOf(segment));
        while (list.size() <= index) {
            list.add(new LinkedHashMap<String, Object>());
        }
        Object child = list.get(index);
        if (!(child instanceof Map)) {
            child = new LinkedHashMap<String, Object>();
            list.set(index, child);
        }
        return (Map<String, Object>) child;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(Map<String, Object> node, String name) {
        Object value = node.get(name);
        if (!(value instanceof List)) {
            value = new ArrayList<Object>();
            node.put(name, value);
        }
        return (List<Object>) value;
    }

    private static int indexOf(String segment) {
        int open = segment.indexOf('[');
        if (open < 0 || !segment.endsWith("]")) {
            return -1;
        }
        return Integer.parseInt(segment.substring(open + 1, segment.length() - 1).trim());
    }

    private static String nameOf(String segment) {
        return segment.substring(0, segment.indexOf('['));
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof RawValue) {
            sb.append(((RawValue) value).text);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(JsonOption.STANDARD.format((String) e.getKey())).append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        }
    }

    private static final class RawValue {
        final String text;

        RawValue(String text) {
            this.text = text;
        }
    }
}
