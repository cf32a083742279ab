package ZenriRel;

import java.util.HashMap;

// The bulk jobs a connection keeps open for reuse, by the key of their operation, object and options.
public class JobCache {

    private final HashMap<String, Object> jobs = new HashMap<String, Object>();

    public synchronized Object get(String key) {
        return jobs.get(key);
    }

    public synchronized void put(String key, Object job) {
        jobs.put(key, job);
    }

    public synchronized void remove(String key) {
        jobs.remove(key);
    }
}
