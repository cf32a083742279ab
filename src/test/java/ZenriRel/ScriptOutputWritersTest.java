package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ScriptOutputWritersTest {

    private static ExecutionContext context(ByteArrayOutputStream out, String... selected) throws Exception {
        Operation operation = new Operation("accounts");
        for (String name : selected) {
            operation.items.add(new SelectItem(name));
        }
        operation.properties.add(new ColumnInfo("Id", "int", "10", "10", "0", null));
        operation.properties.add(new ColumnInfo("Name", "string", "255", "0", "0", null));
        operation.properties.add(new ColumnInfo("Active", "bool", "5", "0", "0", null));
        RsbItem request = new RsbItem("_input");
        request.putValue("_opname", "accounts");
        ExecutionContext ctx = new ExecutionContext(null, request, out);
        ctx.state.operations.put("accounts", operation);
        return ctx;
    }

    private static RsbItem row(String id, String name, String active) throws Exception {
        RsbItem row = new RsbItem("row");
        row.putValue("Id", id);
        row.putValue("Name", name);
        row.putValue("Active", active);
        row.putValue("Extra", "hidden");
        return row;
    }

    @Test
    void jsonpWritesSelectedColumnsInsideTheCallback() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = context(out, "Name", "Id");
        ctx.options.callback = "app.show<script>";
        JsonpWriter writer = new JsonpWriter();
        writer.initialize(ctx);
        writer.writeItem(ctx, row("1", "Acme \"East\"", "yes"));
        writer.writeItem(ctx, row("2", "Beta", "no"));
        writer.writeFooter(ctx);
        assertEquals("app.showscript({\"data\":[[\"Acme \\\"East\\\"\",\"1\"],[\"Beta\",\"2\"]]})",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    void htmlTableWritesDeclaredColumnsEncodedAndTyped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = context(out, "*");
        HtmlTableWriter writer = new HtmlTableWriter();
        writer.initialize(ctx);
        writer.writeItem(ctx, row("1", "A & B <x>", "yes"));
        writer.writeItem(ctx, row("2", "C,D", "0"));
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<html>\n<head>\n"), html);
        assertTrue(html.contains("<table><tr><th>Id</th><th>Name</th><th>Active</th></tr>\n"
                + "<tr><td>1</td><td>A &amp; B &lt;x&gt;</td><td>true</td></tr>\n"
                + "<tr><td>2</td><td>C,D</td><td>false</td></tr>\n"), html);
        assertFalse(html.contains("hidden"), html);
    }

    @Test
    void htmlTableUsesTheProfileStyleSheetAndLeavesOutRssColumnsOnRequest() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RsbItem request = new RsbItem("_input");
        request.putValue("ex_non_rss", "true");
        ExecutionContext ctx = new ExecutionContext(null, request, out);
        ctx.getItem("_profile").putValue("htmlcsssheet", " site.css ");
        HtmlTableWriter writer = new HtmlTableWriter();
        writer.initialize(ctx);
        RsbItem row = new RsbItem("row");
        row.putValue("rss:title", "Feed");
        row.putValue("Name", "Acme");
        writer.writeItem(ctx, row);
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<link href=\"site.css\""), html);
        assertFalse(html.contains("<style>"), html);
        assertTrue(html.contains("<table><tr><th>Name</th></tr>\n<tr><td>Acme</td></tr>\n"), html);
    }
}
