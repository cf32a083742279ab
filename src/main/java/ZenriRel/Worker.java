package ZenriRel;

// One thread of a WorkerPool; it runs the pool's jobs one after another and keeps a state slot for its owner.
public class Worker implements Runnable {

    private final WorkerPool pool;
    private final WorkerListener listener;
    private final Thread thread;
    private volatile Object state;

    Worker(WorkerPool pool, WorkerListener listener, String name) {
        this.pool = pool;
        this.listener = listener;
        this.thread = new Thread(this, name);
        this.thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    void interrupt() {
        thread.interrupt();
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }

    @Override
    public void run() {
        listener.onWorkerStarted(this);
        try {
            while (true) {
                BackgroundJob job = pool.nextJob(this);
                if (job == null) {
                    return;
                }
                listener.onJobStarted(this, job);
                try {
                    job.execute();
                    job.finish(new ValueHolder() {
                        @Override
                        public Object get() {
                            return state;
                        }

                        @Override
                        public void set(Object value) {
                            state = value;
                        }
                    });
                    listener.onJobCompleted(this, job);
                } catch (Exception e) {
                    listener.onJobFailed(this, job, e);
                } finally {
                    pool.jobDone();
                }
            }
        } finally {
            listener.onWorkerStopped(this);
        }
    }
}
