package ZenriRel;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

// Attribute storage of an item kept in insertion order: a key index maps each name to its position in the value list.
public class VectorItem {
    private boolean mode;
    private HashMap keyIndex = new HashMap();
    private Vector valueList = new Vector();
    private Vector values = new Vector();
    private Vector filter = null;

    public VectorItem(boolean mode) {
        this.mode = mode;
    }

    public static VectorItem copyOf(VectorItem item) {
        VectorItem copy = new VectorItem(item.mode);
        copy.keyIndex = new HashMap(item.keyIndex);
        copy.valueList = new Vector(item.valueList);
        copy.values = new Vector(item.values);
        copy.filter = item.filter;
        return copy;
    }

    public static VectorItem deepCopy(VectorItem item) {
        VectorItem copy = copyOf(item);
        for (int i = 0; i < copy.valueList.size(); i++) {
            Object v = copy.valueList.get(i);
            if (v instanceof Vector) {
                copy.valueList.set(i, new Vector((Vector) v));
            }
        }
        copy.filter = item.filter == null ? null : new Vector(item.filter);
        return copy;
    }

    private String keyOf(String name) {
        return mode && name != null ? name.toLowerCase() : name;
    }

    private Integer positionOf(String name) {
        String key = keyOf(name);
        if (filter != null && !filter.contains(key)) {
            return null;
        }
        return (Integer) keyIndex.get(key);
    }

    public boolean getMode() {
        return mode;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public void setAttribute(String name, String value) {
        putValue(name, value, -1, false);
    }

    public void setFilter(Vector filter) {
        this.filter = filter;
    }

    public Vector getValues() {
        return values;
    }

    public void setValues(Vector values) {
        this.values = values == null ? new Vector() : values;
    }

    public Vector getValueList() {
        return valueList;
    }

    public void setValueList(Vector valueList) {
        this.valueList = valueList == null ? new Vector() : valueList;
    }

    public Object getValueAt(int idx) {
        return valueList.get(idx);
    }

    public HashMap getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(HashMap keyIndex) {
        this.keyIndex = keyIndex == null ? new HashMap() : keyIndex;
    }

    public void merge(VectorItem other) {
        if (other == null) {
            return;
        }
        for (Object o : other.keyIndex.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object v = other.valueList.get((Integer) e.getValue());
            if (v instanceof Vector) {
                putValues((String) e.getKey(), new Vector((Vector) v));
            } else {
                putValue((String) e.getKey(), (String) v, -1, false);
            }
        }
    }

    public Vector lookupValues(String name) {
        Integer pos = positionOf(name);
        if (pos == null) {
            return null;
        }
        Object v = valueList.get(pos);
        if (v instanceof Vector) {
            return (Vector) v;
        }
        Vector single = new Vector();
        single.add(v);
        return single;
    }

    public Object lookupValue(String name, int idx) throws ApiException3 {
        Integer pos = positionOf(name);
        if (pos == null) {
            return null;
        }
        Object v = valueList.get(pos);
        if (!(v instanceof Vector)) {
            return idx <= 0 ? v : null;
        }
        Vector list = (Vector) v;
        if (idx < 0) {
            if (list.size() > 1) {
                throw new ApiException3("rsb:item", "More than one value is available for the attribute '" + name + "'.");
            }
            return list.isEmpty() ? null : list.get(0);
        }
        return idx < list.size() ? list.get(idx) : null;
    }

    public void collectKeys(AttributeName pattern, HashMap result, boolean parents) {
        for (Object k : keyIndex.keySet()) {
            String key = (String) k;
            if ((filter == null || filter.contains(key)) && pattern.matches(key) && !result.containsKey(key)) {
                result.put(key, keyIndex.get(key));
            }
        }
    }

    public boolean putValue(String name, String value, int insertPos, boolean replace) {
        String key = keyOf(name);
        Integer pos = (Integer) keyIndex.get(key);
        if (pos != null) {
            valueList.set(pos, value);
            return true;
        }
        if (replace) {
            return false;
        }
        insert(key, value, insertPos);
        return true;
    }

    private void insert(String key, Object value, int insertPos) {
        if (insertPos < 0 || insertPos >= valueList.size()) {
            keyIndex.put(key, valueList.size());
            valueList.add(value);
            return;
        }
        for (Object o : keyIndex.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            int p = (Integer) e.getValue();
            if (p >= insertPos) {
                e.setValue(p + 1);
            }
        }
        keyIndex.put(key, insertPos);
        valueList.add(insertPos, value);
    }

    public void setValue(String name, String value, int insertPos) {
        putValue(name, value, insertPos, false);
    }

    public void putValues(String name, Vector values) {
        String key = keyOf(name);
        Integer pos = (Integer) keyIndex.get(key);
        if (pos != null) {
            valueList.set(pos, values);
        } else {
            insert(key, values, -1);
        }
    }

    @Override
    public String toString() {
        String[] names = new String[valueList.size()];
        for (Object o : keyIndex.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            names[(Integer) e.getValue()] = (String) e.getKey();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && (filter == null || filter.contains(names[i]))) {
                sb.append(names[i]).append('=').append(valueList.get(i)).append('\n');
            }
        }
        return sb.toString();
    }
}
