package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import org.junit.jupiter.api.Test;

class RawDecompressorTest
{
    @Test
    void inflatesRawDeflateInSmallOutputSteps()
    {
        byte[] text = "hello hello hello hello, raw deflate".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(text);
        deflater.finish();
        byte[] packed = new byte[256];
        int n = deflater.deflate(packed);

        RawDecompressor d = new RawDecompressor();
        d.setInput(packed, 0, n);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8];
        do
        {
            out.write(buf, 0, d.decompress(buf, 0, buf.length));
        }
        while (d.pending() > 0);
        assertEquals(new String(text, StandardCharsets.UTF_8), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void invalidDataRaisesCode102()
    {
        RawDecompressor d = new RawDecompressor();
        d.setInput(new byte[] { (byte) 0xFF, (byte) 0xFF, 0x00 }, 0, 3);
        ApiException e = assertThrows(ApiException.class, () -> d.decompress(new byte[16], 0, 16));
        assertEquals(102, e.getErrorCode());
    }
}
