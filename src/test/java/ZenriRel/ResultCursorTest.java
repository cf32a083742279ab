package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResultCursorTest {

    @Test
    void batchIteratorHandsOnTheHandlersRowsInOrderThroughASmallQueue() throws Exception {
        ApiRequestContext request = new ApiRequestContext(new ExecutionContext(null, null, null));
        ActionHandler rows = new ActionHandler() {
            public void execute(ApiRequest r) {
                for (int i = 1; i <= 5; i++) {
                    r.put("n", String.valueOf(i));
                    r.commitRow();
                }
            }

            public String getOperationName() {
                return "rows";
            }
        };
        BatchIterator batch = request.createBatchIterator(rows, new ConfigMap());
        batch.setQueueSize(2);
        List<String> seen = new ArrayList<String>();
        for (ConfigMap row : batch) {
            seen.add(row.get("n"));
        }
        assertEquals(List.of("1", "2", "3", "4", "5"), seen);
    }
}
