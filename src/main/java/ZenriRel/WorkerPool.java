package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// A fixed number of Workers taking queued jobs in order; the threads start with the first job.
public class WorkerPool {

    private final WorkerListener listener;
    private final int size;
    private final LinkedList<BackgroundJob> jobs = new LinkedList<BackgroundJob>();
    private final List<Worker> workers = new ArrayList<Worker>();
    private int running = 0;
    private boolean closed = false;

    public WorkerPool(WorkerListener listener, int size) {
        this.listener = listener;
        this.size = Math.max(size, 1);
    }

    synchronized void dispatch(BackgroundJob job) {
        if (closed) {
            throw new IllegalStateException("The worker pool is closed.");
        }
        jobs.add(job);
        if (workers.size() < size && workers.size() < jobs.size() + running) {
            Worker worker = new Worker(this, listener, "WorkerPool-" + workers.size());
            workers.add(worker);
            worker.start();
        }
        notifyAll();
    }

    synchronized boolean remove(int jobId) {
        for (Iterator<BackgroundJob> it = jobs.iterator(); it.hasNext();) {
            if (it.next().getJobId() == jobId) {
                it.remove();
                notifyAll();
                return true;
            }
        }
        return false;
    }

    synchronized boolean isIdle() {
        return jobs.isEmpty() && running == 0;
    }

    synchronized void awaitIdle() throws InterruptedException {
        while (!closed && !isIdle()) {
            wait();
        }
    }

    synchronized void awaitRoom(int capacity) throws InterruptedException {
        while (!closed && jobs.size() >= capacity) {
            wait();
        }
    }

    synchronized BackgroundJob nextJob(Worker worker) {
        boolean reported = false;
        while (!closed && jobs.isEmpty()) {
            if (!reported) {
                listener.onWorkerIdle(worker);
                reported = true;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (closed) {
            return null;
        }
        running++;
        notifyAll();
        return jobs.poll();
    }

    synchronized void jobDone() {
        running--;
        notifyAll();
    }

    public void close() {
        List<Worker> started;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            jobs.clear();
            started = new ArrayList<Worker>(workers);
            notifyAll();
        }
        for (Worker worker : started) {
            worker.interrupt();
        }
    }
}
