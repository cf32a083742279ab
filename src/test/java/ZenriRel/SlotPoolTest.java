package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SlotPoolTest {

    @Test
    void reusesReleasedSlotsOnlyAfterTheyAreReclaimed() {
        SlotPool pool = new SlotPool();
        assertEquals(0, pool.acquireSlot());
        assertEquals(1, pool.acquireSlot());
        pool.releaseSlot(0);
        assertEquals(2, pool.acquireSlot());
        assertEquals(Arrays.asList("0"), pool.collectReleased());
        pool.reclaimReleased();
        assertEquals(0, pool.acquireSlot());
    }

    @Test
    void resetStartsNumberingAgain() {
        SlotPool pool = new SlotPool();
        pool.acquireSlot();
        pool.acquireSlot();
        pool.reset();
        assertEquals(0, pool.acquireSlot());
    }
}
