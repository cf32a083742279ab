package ZenriRel;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// Values an iterator keeps between the pages of one query; read and written as a DER sequence of name/value pairs.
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

    public void read(DerReader reader) {
        synchronized (values) {
            values.clear();
            reader.beginSequence();
            while (reader.hasMore()) {
                reader.beginSequence();
                String key = reader.readString();
                values.put(key, reader.readString());
                reader.endSequence();
            }
            reader.endSequence();
        }
    }

    public void write(XmlWriter writer) {
        synchronized (values) {
            writer.beginSequence();
            for (Map.Entry<String, Object> e : new TreeMap<>(values).entrySet()) {
                writer.beginSequence();
                writer.writeUtf8String(e.getKey());
                writer.writeUtf8String(String.valueOf(e.getValue()));
                writer.endSequence();
            }
            writer.endSequence();
        }
    }

    @Override
    public void remove(String key) {
        synchronized (values) {
            values.remove(key);
        }
    }
}
