package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcedureLookupTest {

    private static BindOptions optionsAt(Path location) {
        BindOptions options = new BindOptions("Salesforce");
        if (location != null) {
            options.setProperty("Location", location.toString());
        }
        return options;
    }

    @Test
    void locationFolderIsSearchedOnlyWhenAskedAndCatalogOtherwise(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("MyProc.rsb"), "<rsb:script/>");
        ProcedureLookup lookup = new ProcedureLookup(optionsAt(dir), null);

        assertNotNull(lookup.findProcedure("myproc.RSB", ProcedureLookup.LOCATION));
        assertNull(lookup.findProcedure("myproc.rsb", ProcedureLookup.CATALOG));
        assertNotNull(lookup.findProcedure("CreateSchema.rsb", ProcedureLookup.CATALOG));
        assertNull(lookup.findProcedure("CreateSchema.rsb", ProcedureLookup.LOCATION));
        assertNull(lookup.getSchema("NoSuchProc.rsb"));
    }

    @Test
    void scriptRunsWithTheInputsAndItsPushesReachTheFrame(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("Greet.rsb"),
                "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:set attr=\"greeting\" value=\"hello [name]\"/><rsb:push/></rsb:script>");
        ProcedureLookup lookup = new ProcedureLookup(optionsAt(dir), null);
        Hashtable params = new Hashtable();
        params.put("name", "world");
        ProcedureFrame frame = new ProcedureFrame();

        lookup.execute(lookup.createRequest(params, frame), lookup.getSchema("greet.rsb"));

        assertEquals(1, frame.getResults().size());
        assertEquals("hello world", frame.getResults().get(0).get("greeting"));
    }

    @Test
    void procedureIteratorRunsTheScriptOnItsOwnThreadAndQueuesEachPush(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("Count.rsb"),
                "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:set attr=\"n\" value=\"[start]\"/><rsb:push/>"
                        + "<rsb:set attr=\"n\" value=\"next\"/><rsb:push/></rsb:script>");
        ProcedureLookup lookup = new ProcedureLookup(optionsAt(dir), null);
        Hashtable inputs = new Hashtable();
        inputs.put("start", "first");

        ResultIterator iterator = lookup.openProcedureIterator(null, lookup.getSchema("Count.rsb"), inputs, null);

        java.util.List<String> values = new java.util.ArrayList<>();
        while (iterator.hasMore(-1)) {
            values.add(iterator.getNextRow().get("n"));
        }
        assertEquals(java.util.Arrays.asList("first", "next"), values);
    }

    @Test
    void licenceProcedureScriptIsFoundInTheCatalogButItsRunIsRefused() throws Exception {
        ProcedureLookup lookup = new ProcedureLookup(optionsAt(null), null);
        ProcedureSchema schema = lookup.findProcedure("sys_activatelicense.rsb", ProcedureLookup.CATALOG);
        Hashtable params = new Hashtable();
        params.put("productkey", "ANY-KEY");
        ProcedureFrame frame = new ProcedureFrame();

        assertNotNull(schema);
        org.junit.jupiter.api.Assertions.assertThrows(ApiException3.class, () -> lookup.execute(lookup.createRequest(params, frame), schema));
        assertEquals(0, frame.getResults().size());
    }
}
