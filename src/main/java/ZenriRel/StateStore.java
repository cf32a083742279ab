package ZenriRel;

import java.util.HashMap;
import java.util.Map;

// Values an iterator keeps between the pages of one query.
public class StateStore {
    public final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }
}
