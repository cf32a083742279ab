package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncoderTest
{
    @Test
    void writesBigEndianFieldsAndPatchesAnIntInPlace()
    {
        Encoder e = new Encoder();
        e.writeInt(0);
        e.writeByte((byte) 7);
        e.writeWord(0x1234);
        e.setIntAt(0, 0x0A0B0C0D);
        assertArrayEquals(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D, 7, 0x12, 0x34 }, e.toByteArray());

        Encoder d = new Encoder(e.toByteArray());
        assertEquals(0x0A0B0C0D, d.readInt());
        assertEquals(7, d.readByte());
        assertEquals(0x1234, d.readWord());
        assertEquals(0, d.remaining());
    }

    @Test
    void readingPastTheEndFails()
    {
        Encoder d = new Encoder(new byte[] { 1, 2 });
        assertThrows(IllegalStateException.class, d::readInt);
    }
}
