package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLoaderTest {

    @Test
    void catalogScriptParsesAndItsSetTagRuns() throws Exception {
        FileLoader loader = new FileLoader(null);
        loader.initialize(null, "FORMULAS.RSD", SalesforceSchemaCatalog.getDefault().getScript("Formulas.rsd"), null, null);

        TagElement script = (TagElement) loader.context.getChildren().get(0);
        TagElement info = (TagElement) script.getChildren().get(0);
        TagElement set = (TagElement) script.getChildren().get(1);
        assertEquals("rsb:script", script.getTagName());
        assertNull(info.handler);
        assertInstanceOf(XslAttributeElement.class, set.handler);

        ExecutionContext ctx = new ExecutionContext(null, null, null);
        Loader.run(set, ctx);
        assertEquals("TableName", ctx.getCurrentItem().getValue("PushTableNameAs"));
    }

    @Test
    void includeTagRunsTheIncludedScript(@TempDir java.nio.file.Path dir) throws Exception {
        java.nio.file.Files.writeString(dir.resolve("inc.rsb"), "<rsb:script><rsb:set attr=\"from\" value=\"included\"/></rsb:script>");
        java.nio.file.Path main = dir.resolve("main.rsb");
        java.nio.file.Files.writeString(main, "<rsb:script><rsb:include file=\"inc.rsb\"/></rsb:script>");
        FileLoader loader = new FileLoader(main.toString());
        loader.cacheEnabled = false;
        loader.load();

        TagElement include = (TagElement) ((TagElement) loader.context.getChildren().get(0)).getChildren().get(0);
        assertInstanceOf(IncludeTag.class, include.handler);
        ExecutionContext ctx = new ExecutionContext(null, null, null);
        Loader.run(include, ctx);
        assertEquals("included", ctx.getCurrentItem().getValue("from"));
    }

    @Test
    void malformedScriptIsAParseError() {
        FileLoader loader = new FileLoader(null);
        ParseException e = assertThrows(ParseException.class,
                () -> loader.initialize(null, "BAD.RSB", "<rsb:script><rsb:set attr=\"a\" value=\"b\"></rsb:script>", null, null));
        assertEquals("rsb:parse", e.getCode());
    }
}
