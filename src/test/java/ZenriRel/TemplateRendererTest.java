package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateRendererTest {
    @TempDir
    Path dir;

    private ExecutionContext run(String body) throws Exception {
        FileLoader loader = new FileLoader(null);
        loader.initialize(null, dir.resolve("MAIN.RSB").toString(), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + body + "</rsb:script>", null, null);
        ExecutionContext ctx = new ExecutionContext(new ClassRegistry(new java.util.HashMap<String, Class>()), null, null);
        loader.run(ctx);
        return ctx;
    }

    @Test
    void renderRunsTheTemplateWithItsInputAndOutputItems() throws Exception {
        Path template = dir.resolve("hello.rst");
        Files.write(template, "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:set item=\"page\" attr=\"text\" value=\"Hello [_input.name]!\"/></rsb:script>".getBytes(StandardCharsets.UTF_8));
        ExecutionContext ctx = run("<rsb:set item=\"who\" attr=\"name\" value=\"World\"/><rsb:set item=\"page\" attr=\"text\" value=\"\"/><rsb:render template=\"" + template + "\" input=\"who\" output=\"page\"/>");
        assertEquals("Hello World!", ctx.findItem("page").getValue("text"));
    }

    @Test
    void anInputItemThatDoesNotExistIsRefused() throws Exception {
        Path template = dir.resolve("hello.rst");
        Files.write(template, "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">Hello</rsb:script>".getBytes(StandardCharsets.UTF_8));
        ParseException e = assertThrows(ParseException.class, () -> run("<rsb:render template=\"" + template + "\" input=\"nobody\" to=\"page.text\"/>"));
        assertEquals("Item nobody used as an input item does not exist.", e.getMessage());
    }
}
