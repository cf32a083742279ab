package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class QuotedPrintableDecoderTest {

    @Test
    void escapeCutBetweenPiecesAndSoftBreaksDecode() {
        byte[] text = "caf=C3=A9 long=\r\nline".getBytes(StandardCharsets.US_ASCII);
        QuotedPrintableDecoder decoder = new QuotedPrintableDecoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(decoder.decode(text, 0, 8));
        out.writeBytes(decoder.decode(text, 8, text.length - 8));
        assertEquals("caf\u00e9 longline", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void invalidEscapeIsKept() {
        byte[] text = "a=ZZb".getBytes(StandardCharsets.US_ASCII);
        assertEquals("a=ZZb", new String(new QuotedPrintableDecoder().decode(text, 0, text.length), StandardCharsets.US_ASCII));
    }
}
