package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class WorkerPoolTest {

    private static final class Job implements BackgroundJob {
        private final int id;
        private final boolean fail;

        Job(int id, boolean fail) {
            this.id = id;
            this.fail = fail;
        }

        public int getJobId() {
            return id;
        }

        public String getName() {
            return "job-" + id;
        }

        public void execute() {
            if (fail) {
                throw new IllegalStateException("download failed");
            }
        }

        public void finish(ValueHolder holder) {
            BulkV2DownloadResult result = new BulkV2DownloadResult(id);
            result.setResultFile("file-" + id);
            holder.set(result);
        }
    }

    private static final class Recorder implements WorkerListener {
        final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
        final Map<Integer, String> failures = new ConcurrentHashMap<Integer, String>();
        final CountDownLatch done;

        Recorder(int jobs) {
            done = new CountDownLatch(jobs);
        }

        public void onJobCompleted(Worker worker, BackgroundJob job) {
            results.put(job.getJobId(), ((RequestResult) worker.getState()).getResult());
            done.countDown();
        }

        public void onJobFailed(Worker worker, BackgroundJob job, Exception e) {
            failures.put(job.getJobId(), e.getMessage());
            done.countDown();
        }

        public void onWorkerStarted(Worker worker) {
        }

        public void onWorkerStopped(Worker worker) {
        }

        public void onWorkerIdle(Worker worker) {
        }

        public void onJobStarted(Worker worker, BackgroundJob job) {
        }

        public void onMessage(String message) {
        }
    }

    @Test
    void runsQueuedJobsAndReportsResultsAndFailures() throws Exception {
        Recorder recorder = new Recorder(4);
        WorkerPool pool = new WorkerPool(recorder, 2);
        RequestQueue queue = new RequestQueue(pool, 2, true);
        try {
            queue.submit(new Job(1, false));
            queue.submit(new Job(2, true));
            queue.submit(new Job(3, false));
            queue.submit(new Job(4, false));
            assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        } finally {
            pool.close();
        }
        assertEquals("file-1", recorder.results.get(1));
        assertEquals("file-4", recorder.results.get(4));
        assertEquals("download failed", recorder.failures.get(2));
        assertEquals(3, recorder.results.size());
    }
}
