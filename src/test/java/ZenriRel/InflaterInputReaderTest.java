package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.Test;

class InflaterInputReaderTest {

    private static byte[] rawDeflate(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(9, true))) {
            d.write(data);
        }
        return out.toByteArray();
    }

    @Test
    void rawStreamInflatesAndLeavesTrailerUnread() throws Exception {
        byte[] data = "abcabcabcabc hello hello hello".repeat(50).getBytes(StandardCharsets.US_ASCII);
        byte[] compressed = rawDeflate(data);
        byte[] withTrailer = new byte[compressed.length + 4];
        System.arraycopy(compressed, 0, withTrailer, 0, compressed.length);
        withTrailer[compressed.length] = 0x11;
        withTrailer[compressed.length + 1] = 0x22;
        PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(withTrailer), 64);
        InflaterInputReader reader = new InflaterInputReader(in, new ZlibInflater(), 16);
        reader.setRawMode(true);
        assertArrayEquals(data, reader.readAllBytes());
        assertEquals(compressed.length, reader.bytesRead);
        assertEquals(0x2211, InflaterInputReader.bytesToInt(new byte[] { (byte) in.read(), (byte) in.read() }, 0, 2));
    }

    @Test
    void chunkParserHandsOverExpectedSizes() {
        StringBuilder seen = new StringBuilder();
        ChunkParser parser = new ChunkParser() {
            { expect(2); }
            @Override
            public void process(byte[] data, int offset, int length) {
                seen.append(length).append(';');
                expect(length == 2 ? 3 : 0);
            }
        };
        byte[] input = new byte[10];
        assertEquals(1, parser.parse(input, 0, 1));
        assertEquals(4, parser.parse(input, 1, 9));
        assertEquals("2;3;", seen.toString());
    }
}
