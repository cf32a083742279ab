package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ODataMetadataProcessorTest {

    private static void put(RsbItem row, String name, String... values) {
        row.putValues(name, new Vector(Arrays.asList(values)));
    }

    @Test
    void entityTypeListsKeysTypedPropertiesAndNavigations() throws Exception {
        RsbItem row = new RsbItem("row");
        row.putValue("odata:table", "Account");
        put(row, "odata:cname", "Id", "Amount", "Created On");
        put(row, "odata:iskey", "true", "false", "false");
        put(row, "odata:isnullable", "true", "true", "false");
        put(row, "odata:cdatatype", "string", "decimal", "datetime");
        put(row, "odata:csize", "18", "", "");
        put(row, "odata:relationships", "Contacts:Contact*,Owner:User", "", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), out);

        new ODataMetadataProcessor().writeItem(ctx, row);

        String xml = out.toString(StandardCharsets.UTF_8.name());
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"4.0\""));
        assertTrue(xml.contains("<EntityType Name=\"Account\">\r\n        <Key>\r\n          <PropertyRef Name=\"Id\" />\r\n        </Key>\r\n"));
        assertTrue(xml.contains("<Property Name=\"Id\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"18\" />"));
        assertTrue(xml.contains("<Property Name=\"Amount\" Type=\"Edm.Decimal\" Nullable=\"true\"/>"));
        assertTrue(xml.contains("Type=\"Edm.DateTimeOffset\" Nullable=\"false\"/>"));
        assertTrue(xml.contains("<NavigationProperty Name=\"Contacts\" Type=\"Collection(SampleDB.Contact)\"/>"));
        assertTrue(xml.contains("<NavigationProperty Name=\"Owner\" Type=\"SampleDB.User\"/>"));
        assertFalse(xml.contains("Created On\""));
    }

    @Test
    void actionOutputsBecomeAComplexTypeAndOnlyInputsAreParameters() throws Exception {
        RsbItem row = new RsbItem("row");
        row.putValue("odata:type", "action");
        row.putValue("odata:action", "CreateSchema");
        put(row, "odata:pname", "TableName", "Result");
        put(row, "odata:prequired", "true", "false");
        put(row, "odata:pmode", "input", "output");
        ODataMetadataProcessor processor = new ODataMetadataProcessor();

        processor.writeItem(new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), new ByteArrayOutputStream()), row);

        String xml = processor.buffer.toString();
        assertTrue(xml.contains("<ComplexType Name=\"CreateSchemaOutput\">\r\n          <Property Name=\"Result\" Type=\"Edm.String\"/>\r\n        </ComplexType>"));
        assertTrue(xml.contains("<Action Name=\"CreateSchema\" IsBound=\"false\">\r\n          <Parameter Name=\"TableName\" Type=\"Edm.String\" Nullable=\"false\" />"));
        assertTrue(xml.contains("<ReturnType Type=\"Collection(SampleDB.CreateSchemaOutput)\" />"));
        assertEquals(-1, xml.indexOf("Name=\"Result\" Type=\"Edm.String\" Nullable"));
    }

    @Test
    void writeEndClosesTheDocumentWithTheEntityContainer() throws Exception {
        RsbItem row = new RsbItem("row");
        row.putValue("odata:table", "Account");
        put(row, "odata:cname", "Id");
        put(row, "odata:iskey", "true");
        put(row, "odata:isnullable", "false");
        put(row, "odata:cdatatype", "string");
        put(row, "odata:csize", "18");
        put(row, "odata:relationships", "");
        RsbItem action = new RsbItem("row");
        action.putValue("odata:type", "action");
        action.putValue("odata:action", "CreateSchema");
        put(action, "odata:pname", "TableName");
        put(action, "odata:prequired", "true");
        put(action, "odata:pmode", "input");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExecutionContext ctx = new ExecutionContext(new ClassRegistry(null), new RsbItem("_input"), out);
        ODataMetadataProcessor processor = new ODataMetadataProcessor();
        processor.writeItem(ctx, row);
        processor.writeItem(ctx, action);
        processor.writeEnd(ctx);

        org.w3c.dom.Element container = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(out.toByteArray())).getElementsByTagName("EntityContainer").item(0);
        assertEquals("Account", ((org.w3c.dom.Element) container.getElementsByTagName("EntitySet").item(0)).getAttribute("Name"));
        assertEquals("SampleDB.CreateSchema", ((org.w3c.dom.Element) container.getElementsByTagName("ActionImport").item(0)).getAttribute("Action"));
        assertTrue(out.toString(StandardCharsets.UTF_8.name()).contains("<Action Name=\"CreateSchema\" IsBound=\"false\">"));
    }
}
