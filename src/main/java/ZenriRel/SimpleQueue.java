package ZenriRel;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple queue; not thread-safe.
 */
class SimpleQueue<ET>
{
    /**
     * The actual queue.
     */
    private Queue<ET> queue = new LinkedList<ET>();

    /**
     * Returns the queue size.
     */
    public int size()
    {
        return queue.size();
    }

    /**
     * Retrieves and removes queue's top element. Returns
     * null if the queue is empty.
     * @return the top element of the queue or null if empty.
     */
    public ET dequeue()
    {
        // Queue.poll returns null when empty, so a queued null element looks the same as an empty
        // queue.
        return queue.poll();
    }
}
