package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class BatchExecutorTest {

  private static MemoryResult rows(int count) {
    FieldMetadata[] columns = { new ColumnDef("Id", 12, 20), new ColumnDef("Name", 12, 50) };
    Vector<Vector> data = new Vector<Vector>();
    for (int i = 1; i <= count; i++) {
      Vector row = new Vector();
      row.add("00" + i);
      row.add("Account " + i);
      data.add(row);
    }
    return new MemoryResult(null, columns, data);
  }

  @Test
  void forwardsTheCursorRowsToListenersOneFetchSizeBatchAtATime() throws Exception {
    BatchExecutor executor = new BatchExecutor(2, rows(5), null, () -> 2);
    List<Object[]> received = new ArrayList<Object[]>();
    executor.addListener(new QueryListener() {
      @Override
      public void init(String id) {
      }

      @Override
      public void onRow(Object[] row) {
        received.add(row);
      }
    });

    assertTrue(executor.fetchNext());
    assertEquals(2, received.size());
    assertTrue(executor.fetchNext());
    assertTrue(executor.fetchNext());
    assertEquals(5, received.size());
    assertFalse(executor.fetchNext());
    assertArrayEquals(new Object[] { "003", "Account 3" }, received.get(2));
    assertArrayEquals(new Object[] { "005", "Account 5" }, received.get(4));
  }
}
