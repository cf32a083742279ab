package ZenriRel;

import java.util.Hashtable;

// Provider settings keyed by property name; ConnectionProperty and ConfigKey members of the same name share one entry.
public class PropertyStore2 {
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public void put(ConnectionProperty key, Object value) {
        put(key.name(), value);
    }

    public void put(ConfigKey key, Object value) {
        put(key.name(), value);
    }

    private void put(String name, Object value) {
        if (value == null) {
            values.remove(name.toLowerCase());
        } else {
            values.put(name.toLowerCase(), value);
        }
    }

    public Object get(ConnectionProperty key) {
        return values.get(key.name().toLowerCase());
    }

    public String getString(ConnectionProperty key, String defaultValue) {
        Object value = values.get(key.name().toLowerCase());
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(ConnectionProperty key, boolean defaultValue) {
        Object value = values.get(key.name().toLowerCase());
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Strings.toBoolean(value.toString(), defaultValue);
    }
}
