package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JsonValueWriterTest {

    @Test
    void nestsPathsAndTurnsRepeatedNamesIntoArrays() {
        JsonValueWriter writer = new JsonValueWriter();
        writer.put("/json/Address/street", "1 \"Main\" St", JsonValueKind.STRING);
        writer.put("/json/Address/city", null, JsonValueKind.STRING);
        writer.put("/json/tag", "a", JsonValueKind.STRING);
        writer.put("/json/tag", "b", JsonValueKind.STRING);
        assertEquals("{\"Address\":{\"street\":\"1 \\\"Main\\\" St\",\"city\":null},\"tag\":[\"a\",\"b\"]}", writer.toString());
    }
}
