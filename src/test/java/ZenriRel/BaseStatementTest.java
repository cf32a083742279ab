package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class BaseStatementTest {

    static class Recording extends BaseStatement {
        final List<String> steps = new ArrayList<String>();
        Result result;

        Recording(Result result) throws Exception {
            this.result = result;
            this.query = SelectQuery.parse("SELECT Id FROM Account");
        }

        @Override
        public void applyFilter() {
            steps.add("filter");
        }

        @Override
        public Result fetchResult() {
            steps.add("fetch:" + (parameters == null ? "none" : "bound"));
            return result;
        }
    }

    @Test
    void executeRunsThePipelineThenFetchesOnce() throws Exception {
        Recording statement = new Recording(null);
        assertNull(statement.execute(new ParameterList()));
        assertEquals(List.of("filter", "fetch:bound"), statement.steps);
        assertEquals("Account", statement.table.getValue());
    }

    @Test
    void resultThatIsNotAQueryResultIsRejected() throws Exception {
        Result plain = new ResultCursor2(null, null);
        Recording statement = new Recording(plain);
        assertThrows(ApiException3.class, () -> statement.execute((ParameterList) null));
    }
}
