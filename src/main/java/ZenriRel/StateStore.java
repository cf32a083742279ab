package ZenriRel;

import java.util.HashMap;
import java.util.Map;

// Values an iterator keeps between the pages of one query.
public class StateStore implements KeyValueStore {
    public final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    @Override
    public void put(String key, Object value) {
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }

    @Override
    public void remove(String key) {
        synchronized (values) {
            values.remove(key);
        }
    }
}
