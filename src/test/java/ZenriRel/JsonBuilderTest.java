package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JsonBuilderTest {

    @Test
    void buildsNestedObjectsUnderTheRoot() {
        JsonBuilder json = new JsonBuilder();
        json.put("/json/operation", "query", JsonOption.STANDARD);
        json.put("/json/job/state", "Aborted", JsonOption.STANDARD);
        assertEquals("{\"operation\":\"query\",\"job\":{\"state\":\"Aborted\"}}", json.toString());
    }

    @Test
    void buildsIndexedArrayElements() {
        JsonBuilder json = new JsonBuilder();
        json.put("/json/records[1]/Name", "b", JsonOption.STANDARD);
        json.put("/json/records[0]/Name", "a", JsonOption.STANDARD);
        assertEquals("{\"records\":[{\"Name\":\"a\"},{\"Name\":\"b\"}]}", json.toString());
    }

    @Test
    void escapesStringsAndWritesNull() {
        JsonBuilder json = new JsonBuilder();
        json.put("/json/query", "SELECT \"Id\"\nFROM A\\B", JsonOption.STANDARD);
        json.put("/json/externalIdFieldName", null, JsonOption.STANDARD);
        assertEquals("{\"query\":\"SELECT \\\"Id\\\"\\nFROM A\\\\B\",\"externalIdFieldName\":null}", json.toString());
    }
}
