package ZenriRel;

import java.util.LinkedList;

// Result entries (batch id|result id|url) waiting for a download worker; take() blocks until one arrives or the buffer is closed.
class ResultBuffer {
    private final LinkedList<String> entries = new LinkedList<String>();
    private boolean closed;

    public synchronized void append(String entry) {
        entries.add(entry);
        notifyAll();
    }

    public synchronized String take() {
        while (entries.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return closed ? null : entries.poll();
    }

    public synchronized void close() {
        closed = true;
        entries.clear();
        notifyAll();
    }
}
