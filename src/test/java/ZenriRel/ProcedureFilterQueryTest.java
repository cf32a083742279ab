package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcedureFilterQueryTest {

    @Test
    void rowsOfTheNamedProcedurePassTheFilterAndAreFetched(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("Pair.rsb"),
                "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:set attr=\"v\" value=\"[a]\"/><rsb:push/>"
                        + "<rsb:set attr=\"v\" value=\"[b]\"/><rsb:push/></rsb:script>");
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("Location", dir.toString());
        Hashtable input = new Hashtable();
        input.put("a", "x");
        input.put("b", "y");
        StringBuilder seen = new StringBuilder();
        ProcedureFilterQuery query = new ProcedureFilterQuery(new ProcedureLookup(options, null), null, "pair.rsb", input,
                (ctx, item) -> seen.append(item.tryGetValue("v", true)));

        query.execute();
        List<PropertyMap> rows = query.fetchRows();

        assertEquals(2, rows.size());
        assertEquals("y", rows.get(1).get("v"));
        assertEquals("xy", seen.toString());
    }
}
