package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CatchHandlerTest {

    static class FailingOperation implements ActionHandler {
        @Override
        public void execute(ApiRequest request) {
            throw new ApiException3("testops:fail", "boom");
        }

        @Override
        public String getOperationName() {
            return "testFail";
        }
    }

    private static ExecutionContext run(String body) throws Exception {
        FileLoader loader = new FileLoader(null);
        loader.initialize(null, "CATCH.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:call op=\"testFail\">" + body + "</rsb:call></rsb:script>", null, null);
        java.util.Map<String, Class> operations = new java.util.HashMap<>();
        operations.put("RSSBUS.TESTOPS.FAIL", FailingOperation.class);
        ExecutionContext ctx = new ExecutionContext(new ClassRegistry(operations), null, null);
        loader.run(ctx);
        return ctx;
    }

    @Test
    void matchingCatchRunsItsBodyWithTheErrorAndStopsIt() throws Exception {
        ExecutionContext ctx = run("<rsb:catch code=\"testops:*\"><rsb:set item=\"caught\" attr=\"error\" value=\"[_code] [_message]\"/></rsb:catch>");

        assertEquals("testops:fail boom", ctx.findItem("caught").getValue("error"));
    }

    @Test
    void catchOfAnotherCodeLetsTheErrorThrough() {
        ApiException3 e = assertThrows(ApiException3.class, () -> run("<rsb:catch code=\"rsb:other\"><rsb:set item=\"caught\" attr=\"error\" value=\"[_message]\"/></rsb:catch>"));
        assertEquals("testops:fail", e.getCode());
    }
}
