package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Utf8WriterTest {

    private static String decode(String replacement, byte[]... chunks) throws Exception {
        StringBuilder out = new StringBuilder();
        Utf8Writer writer = new Utf8Writer(4, "utf-8", replacement, (buffer, offset, length) -> out.append(buffer, offset, length));
        for (byte[] chunk : chunks) {
            writer.write(chunk, 0, chunk.length);
        }
        writer.close(false);
        return out.toString();
    }

    @Test
    void joinsACharacterSplitBetweenTwoWrites() throws Exception {
        byte[] bytes = "héllo wörld".getBytes(StandardCharsets.UTF_8);
        byte[] first = java.util.Arrays.copyOfRange(bytes, 0, 2);
        byte[] second = java.util.Arrays.copyOfRange(bytes, 2, bytes.length);
        assertEquals("héllo wörld", decode(null, first, second));
    }

    @Test
    void replacesInvalidBytesWithTheReplacement() throws Exception {
        assertEquals("a?b", decode("?", new byte[] { 'a', (byte) 0xFF, 'b' }));
    }
}
