package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Base64DecoderTest {

    @Test
    void piecesSplitInsideAQuantumAndLineBreaksDecode() {
        byte[] text = "SGVsbG8s\r\nIHdvcmxkIQ==".getBytes(StandardCharsets.US_ASCII);
        Base64Decoder decoder = new Base64Decoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(decoder.decode(text, 0, 5));
        out.writeBytes(decoder.decode(text, 5, text.length - 5));
        assertEquals("Hello, world!", out.toString(StandardCharsets.US_ASCII));
    }
}
