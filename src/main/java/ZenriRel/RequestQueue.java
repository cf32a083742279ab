package ZenriRel;

// Feeds jobs to a WorkerPool, holding the caller back while `capacity` jobs wait; in sequential mode one job runs at a time.
public class RequestQueue {

    private final WorkerPool pool;
    private final int capacity;
    private final boolean parallel;
    private volatile boolean shutdown = false;

    public RequestQueue(WorkerPool pool, int capacity, boolean parallel) {
        this.pool = pool;
        this.capacity = Math.max(capacity, 1);
        this.parallel = parallel;
    }

    public void submit(BackgroundJob job) {
        if (shutdown) {
            throw new IllegalStateException("The request queue is shut down; job " + job.getName() + " was not queued.");
        }
        try {
            if (parallel) {
                pool.awaitRoom(capacity);
            } else {
                pool.awaitIdle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while queueing job " + job.getName() + ".", e);
        }
        pool.dispatch(job);
    }

    public void cancel(int requestId) {
        pool.remove(requestId);
    }

    public void shutdown() {
        shutdown = true;
    }
}
