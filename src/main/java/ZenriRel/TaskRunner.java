package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Runs tasks on a fixed number of threads; a task's failure goes to the ErrorCollector instead of stopping the others.
public class TaskRunner {

    private final ErrorCollector errors;
    private final ExecutorService executor;
    private final List<Future<?>> pending = new ArrayList<Future<?>>();

    public TaskRunner(ErrorCollector errors, int threads) {
        this.errors = errors;
        this.executor = Executors.newFixedThreadPool(Math.max(threads, 1));
    }

    public synchronized void submit(final Callable<?> task) {
        pending.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                } catch (Exception e) {
                    errors.add(e);
                }
            }
        }));
    }

    public void waitForAll() throws ParseException {
        List<Future<?>> tasks;
        synchronized (this) {
            tasks = new ArrayList<Future<?>>(pending);
            pending.clear();
        }
        for (Future<?> task : tasks) {
            try {
                task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw ErrorFactory2.wrap(e);
            } catch (ExecutionException e) {
                errors.add(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            }
        }
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
