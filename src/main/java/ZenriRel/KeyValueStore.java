package ZenriRel;

public interface KeyValueStore {
    void put(String key, Object value);

    void remove(String key);
}
