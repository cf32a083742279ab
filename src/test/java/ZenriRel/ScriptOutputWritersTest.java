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
    void htmlTableWritesTheSelectedColumnsInTheirOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = context(out, "Active", "Name", "Id");
        HtmlTableWriter writer = new HtmlTableWriter();
        writer.initialize(ctx);
        writer.writeItem(ctx, row("1", "Acme", "yes"));
        assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("<tr><th>Active</th><th>Name</th><th>Id</th></tr>"));
    }

    @Test
    void htmlTableWithoutRowsIsStillAClosedPage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = context(out, "*");
        HtmlTableWriter writer = new HtmlTableWriter();
        writer.initialize(ctx);
        writer.writeEnd(ctx);
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<html>\n<head>\n") && html.endsWith("<body>\n<table></table>\n</body>\n</html>\n"), html);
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

    private static ExecutionContext odataContext(ByteArrayOutputStream out, String version, String... selected) throws Exception {
        RsbItem request = new RsbItem("_input");
        request.putValue("odata:defaultversion", version);
        request.putValue("odata:container", "CData");
        request.putValue("odata:table", "Account");
        request.putValue("odata:serviceurl", "http://localhost/api.rsc");
        request.putValues("odata:cname", new java.util.Vector(java.util.Arrays.asList("Id", "Name", "Amount")));
        request.putValues("odata:cdatatype", new java.util.Vector(java.util.Arrays.asList("int", "string", "decimal")));
        request.putValues("odata:iskey", new java.util.Vector(java.util.Arrays.asList("true", "false", "false")));
        ExecutionContext ctx = new ExecutionContext(null, request, out);
        if (selected.length > 0) {
            Operation operation = new Operation("accounts");
            for (String name : selected) {
                operation.items.add(new SelectItem(name));
            }
            request.putValue("_opname", "accounts");
            ctx.state.operations.put("accounts", operation);
        }
        return ctx;
    }

    private static RsbItem account(String id, String name, String amount) throws Exception {
        RsbItem row = new RsbItem("row");
        row.putValue("Id", id);
        row.putValue("Name", name);
        row.putValue("Amount", amount);
        return row;
    }

    @Test
    void odataJsonWritesAVersion4FeedWithTypedValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = odataContext(out, "4.0");
        ODataJsonWriter writer = new ODataJsonWriter();
        writer.initialize(ctx);
        writer.writeItem(ctx, account("1", "Acme \"A\"", "10.5"));
        writer.writeItem(ctx, account("2", "Beta", ""));
        writer.writeEnd(ctx);
        assertEquals("{\"@odata.context\":\"http://localhost/api.rsc/$metadata#Account\",\"value\":["
                + "{\"Id\": 1, \"Name\": \"Acme \\\"A\\\"\", \"Amount\": 10.5}, "
                + "{\"Id\": 2, \"Name\": \"Beta\", \"Amount\": null}]}",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    void odataJsonVersion2AddsEntityMetadataTheSelectionAndTheCallback() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = odataContext(out, "2.0", "Name");
        ctx.getCurrentItem().putValue("odata:callback", "cb");
        ODataJsonWriter writer = new ODataJsonWriter();
        writer.initialize(ctx);
        writer.writeItem(ctx, account("7", "Acme", "3"));
        writer.writeEnd(ctx);
        assertEquals("cb({\r\n\"d\" : {\r\n\"results\": [{\r\n\"__metadata\": {\r\n"
                + "\"uri\": \"http://localhost/api.rsc/Account(7)\", \"type\": \"CData.Account\"\r\n}, "
                + "\"Name\": \"Acme\"}]\r\n}\r\n})",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
