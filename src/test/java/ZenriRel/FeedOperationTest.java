package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedOperationTest {

    static class GreetOperation implements ActionHandler {
        @Override
        public void execute(ApiRequest request) {
            for (String word : new String[] { "hello", "bye" }) {
                request.put("greeting", word + " " + request.getInput("who"));
                request.commitRow();
            }
        }

        @Override
        public String getOperationName() {
            return "testGreet";
        }
    }

    private static ProcedureLookup lookupAt(Path dir, String script) throws Exception {
        Files.writeString(dir.resolve("Greet.rsb"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + script + "</rsb:script>");
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("Location", dir.toString());
        Map<String, Class> operations = new HashMap<>();
        operations.put("RSSBUS.TESTOPS.GREET", GreetOperation.class);
        options.setOption("OperationClasses", operations);
        return new ProcedureLookup(options, null);
    }

    @Test
    void callRunsTheRegisteredOperationAndItsBodyOncePerRow(@TempDir Path dir) throws Exception {
        ProcedureLookup lookup = lookupAt(dir, "<rsb:set attr=\"who\" value=\"[name]\"/><rsb:call op=\"testGreet\" output=\"out\">"
                + "<rsb:set attr=\"out.line\" value=\"[out.greeting]!\"/><rsb:push item=\"out\"/></rsb:call>");
        Hashtable params = new Hashtable();
        params.put("name", "world");
        ProcedureFrame frame = new ProcedureFrame();

        lookup.execute(lookup.createRequest(params, frame), lookup.getSchema("greet.rsb"));

        assertEquals(2, frame.getResults().size());
        assertEquals("hello world!", frame.getResults().get(0).get("line"));
        assertEquals("bye world!", frame.getResults().get(1).get("line"));
    }

    @Test
    void pushWithAnOperationPushesEachRowItReturns(@TempDir Path dir) throws Exception {
        ProcedureLookup lookup = lookupAt(dir, "<rsb:set attr=\"who\" value=\"you\"/><rsb:push op=\"testGreet\"/>");
        ProcedureFrame frame = new ProcedureFrame();

        lookup.execute(lookup.createRequest(new Hashtable(), frame), lookup.getSchema("greet.rsb"));

        assertEquals(2, frame.getResults().size());
        assertEquals("bye you", frame.getResults().get(1).get("greeting"));
    }

    @Test
    void catalogScriptCallReachesTheOperationRegisteredInTheConnection() throws Exception {
        StandIn standIn = StandIn.start();
        try {
            ConnectionContext settings = new ConnectionContext("Salesforce");
            settings.setOption("AuthScheme", "Basic");
            settings.setOption("User", standIn.user);
            settings.setOption("Password", standIn.password);
            settings.setOption("LoginURL", standIn.loginUrl());
            Map<String, Class> operations = new HashMap<>();
            operations.put("RSSBUS.SALESFORCEADOOPS.TESTCONNECTION", TestConnectionOperation.class);
            settings.setOption("OperationClasses", operations);
            ProcedureLookup lookup = new ProcedureLookup(settings, null);
            ProcedureFrame frame = new ProcedureFrame();

            lookup.execute(lookup.createRequest(new Hashtable(), frame), lookup.findProcedure("sys_connect.rsd", ProcedureLookup.CATALOG));

            assertEquals(1, frame.getResults().size());
            assertEquals("true", frame.getResults().get(0).get("Connected"));
            assertEquals(standIn.user, frame.getResults().get(0).get("UserName"));
        } finally {
            standIn.close();
        }
    }

    @Test
    void unknownOperationIsAnError(@TempDir Path dir) throws Exception {
        ProcedureLookup lookup = lookupAt(dir, "<rsb:call op=\"testMissing\"><rsb:push/></rsb:call>");
        ProcedureFrame frame = new ProcedureFrame();

        ApiException3 e = assertThrows(ApiException3.class,
                () -> lookup.execute(lookup.createRequest(new Hashtable(), frame), lookup.getSchema("greet.rsb")));
        assertTrue(e.getMessage().contains("Unable to load the operation testMissing"), e.getMessage());
        assertEquals(0, frame.getResults().size());
    }
}
