package ZenriRel;

import java.util.ArrayList;
import java.util.TreeSet;

// Numbers the iterators open on one connection: a released slot is only reused after reclaimReleased().
public class SlotPool {

    private final TreeSet<Integer> free = new TreeSet<Integer>();
    private final TreeSet<Integer> inUse = new TreeSet<Integer>();
    private final TreeSet<Integer> released = new TreeSet<Integer>();
    private int next = 0;

    public synchronized int acquireSlot() {
        int slot = free.isEmpty() ? next++ : free.pollFirst();
        inUse.add(slot);
        return slot;
    }

    public synchronized void releaseSlot(int slot) {
        if (inUse.remove(slot)) {
            released.add(slot);
        }
    }

    public synchronized ArrayList<String> collectReleased() {
        ArrayList<String> slots = new ArrayList<String>();
        for (int slot : released) {
            slots.add(Integer.toString(slot));
        }
        return slots;
    }

    public synchronized void reclaimReleased() {
        free.addAll(released);
        released.clear();
    }

    public synchronized void reset() {
        free.clear();
        inUse.clear();
        released.clear();
        next = 0;
    }
}
