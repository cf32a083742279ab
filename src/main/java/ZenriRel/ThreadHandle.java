package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThreadHandle {
    private final Thread thread;
    private final Map<String, String> tags = new LinkedHashMap<String, String>();
    private long startTime;
    private long endTime;

    public ThreadHandle(Thread thread) {
        this.thread = thread == null ? Thread.currentThread() : thread;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.endTime = 0L;
    }

    public void tag(String name, String value) {
        this.tags.put(name, value);
    }

    public void close() {
        this.endTime = System.currentTimeMillis();
    }
}
