package ZenriRel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

// Attribute storage of an item keyed by name; each attribute holds a Vector of values. The mode makes names case-insensitive.
public class HashItem {
    private boolean mode;
    private HashMap attributes = new LinkedHashMap();
    private Vector values = new Vector();

    public HashItem(boolean mode) {
        this.mode = mode;
    }

    public static HashItem copyOf(HashItem item) {
        HashItem copy = new HashItem(item.mode);
        copy.putAttributes(item.attributes);
        copy.values = new Vector(item.values);
        return copy;
    }

    private String keyOf(String name) {
        return mode && name != null ? name.toLowerCase() : name;
    }

    public boolean getMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public void putAttributes(HashMap source) {
        for (Object o : source.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object v = e.getValue();
            attributes.put(keyOf((String) e.getKey()), v instanceof Vector ? new Vector((Vector) v) : v);
        }
    }

    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttribute(String name, String value) throws ApiException3 {
        putValue(name, value, false);
    }

    public void setFilter(Vector filter) {
        attributes.keySet().removeIf(key -> filter == null || filter.contains(key));
    }

    public Vector getValues() {
        return values;
    }

    public void setValues(Vector values) {
        this.values = values == null ? new Vector() : values;
    }

    public void merge(HashItem other) {
        if (other != null) {
            putAttributes(other.attributes);
        }
    }

    public Vector lookupValues(String name) {
        String key = keyOf(name);
        return (Vector) attributes.get(key);
    }

    public Object lookupValue(String name, int idx) {
        Vector v = lookupValues(name);
        if (v == null) {
            return null;
        }
        int i = idx < 0 ? 0 : idx;
        return i < v.size() ? v.elementAt(i) : null;
    }

    public void collectKeys(AttributeName pattern, HashMap result, boolean parents) {
        for (Object k : attributes.keySet()) {
            String key = (String) k;
            if (pattern.matches(key) && !result.containsKey(key)) {
                result.put(key, key);
            }
        }
    }

    public boolean putValue(String name, String value, boolean replace) throws ApiException3 {
        AttributeName attr = AttributeName.parse(name, mode);
        if (attr == null || attr.countOnly || attr.wildcard || (attr.indexed && attr.index < 1)) {
            throw new ApiException3("rsb:item", "Invalid attribute name: '" + name + "'.");
        }
        Vector existing = (Vector) attributes.get(attr.key);
        if (replace && existing == null) {
            return false;
        }
        if (!attr.indexed) {
            Vector v = new Vector();
            v.add(value);
            attributes.put(attr.key, v);
            return true;
        }
        if (existing == null) {
            existing = new Vector();
            attributes.put(attr.key, existing);
        }
        if (attr.index <= existing.size()) {
            existing.set(attr.index - 1, value);
        } else if (attr.index == existing.size() + 1) {
            existing.add(value);
        } else {
            throw new ApiException3("rsb:item", "Attribute value index " + attr.index + " is out of range for '" + attr.name + "'.");
        }
        return true;
    }

    public void setValue(String name, String value) {
        Vector v = new Vector();
        v.add(value);
        attributes.put(keyOf(name), v);
    }

    public void putValues(String name, Vector values) {
        attributes.put(keyOf(name), values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object o : attributes.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
