package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

// Case-insensitive map of named values; a name may hold several values, and a row may be read by column position.
public class PropertyMap {
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, List<String>> values = new HashMap<>();
    private Vector positionalValues;
    private HashMap columnIndex;
    private boolean positional;
    private boolean enabled = true;

    public PropertyMap() {
    }

    public PropertyMap(PropertyMap source) {
        if (source != null) {
            copyFrom(source);
        }
    }

    private static String keyOf(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    private String positionalValue(String name) {
        if (positionalValues == null || columnIndex == null) {
            return null;
        }
        Object index = columnIndex.get(name);
        if (index == null) {
            index = columnIndex.get(keyOf(name));
        }
        if (!(index instanceof Integer) || (Integer) index < 0 || (Integer) index >= positionalValues.size()) {
            return null;
        }
        Object value = positionalValues.get((Integer) index);
        return value == null ? null : value.toString();
    }

    public String get(String name) {
        return getValueAt(name, 0);
    }

    public String get(String name, int index) {
        return getValueAt(name, index);
    }

    public String getValue(String name) {
        return get(name);
    }

    public String getValue(String name, int index) {
        return getValueAt(name, index);
    }

    public String getString(String name) {
        return get(name);
    }

    public String getProperty(String name) {
        return get(name);
    }

    public String resolve(String name) {
        return get(name);
    }

    public String a(String name) {
        return get(name);
    }

    public int getInt(String name) {
        String value = get(name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getValueAt(String name, int index) {
        List<String> list = values.get(keyOf(name));
        if (list != null) {
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }
        if (positional && index == 0) {
            return positionalValue(name);
        }
        return null;
    }

    public String getAt(String name, int index) {
        return getValueAt(name, index);
    }

    public int count(String name) {
        List<String> list = values.get(keyOf(name));
        if (list != null) {
            return list.size();
        }
        return positional && positionalValue(name) != null ? 1 : 0;
    }

    public int getCount(String name) {
        return count(name);
    }

    public int b(String name) {
        return count(name);
    }

    public void put(String name, String value) {
        String key = keyOf(name);
        List<String> list = new ArrayList<>();
        list.add(value);
        names.putIfAbsent(key, name);
        values.put(key, list);
    }

    public void set(String name, String value) {
        put(name, value);
    }

    public void setValue(String name, String value) {
        put(name, value);
    }

    public void setString(String name, String value) {
        put(name, value);
    }

    public void a(String name, String value) {
        put(name, value);
    }

    public void add(String name, String value) {
        String key = keyOf(name);
        names.putIfAbsent(key, name);
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void putAt(String name, String value, int index) {
        String key = keyOf(name);
        names.putIfAbsent(key, name);
        List<String> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public List<String> keys() {
        List<String> keys = new ArrayList<>(names.values());
        if (positional && positionalValues != null && columnIndex != null) {
            for (Object name : columnIndex.keySet()) {
                if (name instanceof String && !values.containsKey(keyOf((String) name)) && positionalValue((String) name) != null) {
                    keys.add((String) name);
                }
            }
        }
        return keys;
    }

    public String[] getKeys() {
        return keys().toArray(new String[0]);
    }

    public boolean isEmpty() {
        return names.isEmpty() && (!positional || positionalValues == null || positionalValues.isEmpty());
    }

    public void remove(String name) {
        if ("*".equals(name)) {
            names.clear();
            values.clear();
            return;
        }
        names.remove(keyOf(name));
        values.remove(keyOf(name));
    }

    public void d(String name) {
        remove(name);
    }

    public void clear(String name) {
        remove(name);
    }

    public void reset(PropertyMap source) {
        remove("*");
        positionalValues = null;
        columnIndex = null;
        positional = false;
        if (source != null) {
            copyFrom(source);
        }
    }

    private void copyFrom(PropertyMap source) {
        for (Map.Entry<String, String> e : source.names.entrySet()) {
            names.put(e.getKey(), e.getValue());
            values.put(e.getKey(), new ArrayList<>(source.values.get(e.getKey())));
        }
        positional = source.positional;
        positionalValues = source.positionalValues == null ? null : new Vector(source.positionalValues);
        columnIndex = source.columnIndex;
        enabled = source.enabled;
    }

    public void setPositional(boolean positional) {
        this.positional = positional;
    }

    public void setValues(Vector values) {
        this.positionalValues = values;
        this.positional = true;
    }

    public void setColumnIndex(HashMap columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setColumnMap(HashMap columnMap) {
        setColumnIndex(columnMap);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
