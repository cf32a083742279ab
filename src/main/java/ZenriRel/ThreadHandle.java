package ZenriRel;

public class ThreadHandle {
    private final Thread thread;

    public ThreadHandle(Thread thread) {
        this.thread = thread == null ? Thread.currentThread() : thread;
    }
}
