package ZenriRel;

// Told what the workers of a WorkerPool do.
public interface WorkerListener {

    void onWorkerStarted(Worker worker);

    void onWorkerStopped(Worker worker);

    void onWorkerIdle(Worker worker);

    void onJobStarted(Worker worker, BackgroundJob job);

    void onJobCompleted(Worker worker, BackgroundJob job);

    void onJobFailed(Worker worker, BackgroundJob job, Exception e);

    void onMessage(String message);
}
