package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class TaskRunnerTest {

    @Test
    void runsEveryTaskAndCollectsTheFailure() throws Exception {
        ErrorCollector errors = ErrorCollector.create();
        TaskRunner runner = new TaskRunner(errors, 3);
        AtomicInteger done = new AtomicInteger();
        try {
            for (int i = 0; i < 5; i++) {
                runner.submit(() -> done.incrementAndGet());
            }
            runner.submit(() -> {
                throw new IllegalStateException("describe failed");
            });
            runner.waitForAll();
        } finally {
            runner.shutdown();
        }
        assertEquals(5, done.get());
        assertTrue(errors.hasError());
        assertEquals("describe failed", errors.getError().getMessage());
    }
}
