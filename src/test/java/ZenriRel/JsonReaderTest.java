package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JsonReaderTest {

    private static final String REPORT = "{\"reportMetadata\":{\"reportFormat\":\"TABULAR\",\"scope\":null,"
            + "\"standardFilters\":[{\"name\":\"stage\",\"value\":\"Won\"},{\"name\":\"owner\",\"value\":\"a\\\"b\"}]},"
            + "\"counts\":[1,2.5,true]}";

    private static JsonReader read(String json) {
        JsonReader reader = new JsonReader();
        reader.setText(json);
        reader.parse();
        return reader;
    }

    @Test
    void movesToObjectMembersAndArrayItemsCountedFromOne() {
        JsonReader reader = read(REPORT);
        reader.moveTo("/json/reportMetadata/standardFilters/");
        assertEquals("/json/reportMetadata/standardFilters", reader.getPath());
        assertEquals(JsonReader.ARRAY, reader.getNodeType());
        assertEquals(2, reader.getChildCount());
        assertEquals("[2]", reader.getChildName(1));
        reader.moveTo("/json/reportMetadata/standardFilters[2]/value");
        assertEquals("a\"b", reader.getText());
        reader.moveTo("/json/reportMetadata/standardFilters/[1]");
        assertEquals("standardFilters", reader.getElementName());
    }

    @Test
    void readsScalarsPlainOrAsJson() {
        JsonReader reader = read(REPORT);
        reader.moveTo("/json/reportMetadata");
        assertEquals("reportFormat", reader.getChildName(0));
        assertEquals("TABULAR", reader.getChildValue(0));
        reader.moveTo("/json/reportMetadata/scope");
        assertEquals(JsonReader.NULL, reader.getNodeType());
        assertEquals("null", reader.getText());
        reader.setJsonMode(true);
        reader.moveTo("/json/reportMetadata/reportFormat");
        assertEquals("\"TABULAR\"", reader.getText());
        reader.moveTo("/json/counts");
        assertEquals("[1,2.5,true]", reader.getText());
    }

    @Test
    void checksPathsWithoutMovingAndReportsMissingOnes() {
        JsonReader reader = read(REPORT);
        reader.moveTo("/json/counts");
        assertTrue(reader.hasPath("/json/counts/[3]"));
        assertFalse(reader.hasPath("/json/counts/[4]"));
        assertFalse(reader.hasPath("/json/nothing"));
        assertEquals("/json/counts", reader.getPath());
        reader.moveTo("/json/nothing/here");
        assertEquals(0, reader.getChildCount());
        assertNull(reader.getText());
        assertEquals(JsonReader.NULL, reader.getNodeType());
    }

    @Test
    void rewritesValuesAndCreatesMissingMembers() {
        JsonReader reader = read("{\"a\":{\"b\":1},\"list\":[]}");
        reader.setWritable(true);
        reader.startEditing();
        reader.moveTo("/json/a/b");
        reader.writeValue("x\"y", JsonReader.STRING);
        reader.moveTo("/json/a/c");
        reader.writeValue(null, JsonReader.STRING);
        reader.moveTo("/json/list/[2]");
        reader.writeValue("7", JsonReader.NUMBER);
        reader.moveTo("/json");
        reader.flush();
        assertEquals("{\"a\":{\"b\":\"x\\\"y\",\"c\":null},\"list\":[null,7]}", reader.getText());
    }

    @Test
    void editingNeedsAWritableReader() {
        JsonReader reader = read("{}");
        assertThrows(ApiException.class, reader::startEditing);
    }

    @Test
    void lenientModeAcceptsLooseSyntaxThatStrictModeRejects() {
        String loose = "{'a': 'x', b: [1, 2,], // note\n }";
        assertThrows(ApiException.class, () -> read(loose));
        JsonReader reader = new JsonReader();
        reader.setLenient(true);
        reader.setText(loose);
        reader.parse();
        reader.moveTo("/json/b");
        assertEquals(2, reader.getChildCount());
        reader.moveTo("/json/a");
        assertEquals("x", reader.getText());
    }

    @Test
    void readsATopLevelStringMember() {
        assertEquals("abc", new JsonReader("{\"locator\":\"abc\",\"done\":true}").getString("locator"));
        assertNull(new JsonReader("{\"locator\":null}").getString("locator"));
    }
}
