package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PacketBufferTest
{
    private static byte[] hex(String s)
    {
        return StringUtil2.fromHexString(s);
    }

    @Test
    void variableLengthIntegersFollowRfc9000Examples()
    {
        assertEquals(151288809941952652L, new PacketBuffer(hex("c2197c5eff14e88c")).readVarLong());
        assertEquals(494878333L, new PacketBuffer(hex("9d7f3e7d")).readVarLong());
        assertEquals(15293L, new PacketBuffer(hex("7bbd")).readVarLong());
        assertEquals(37L, new PacketBuffer(hex("25")).readVarLong());

        PacketBuffer out = new PacketBuffer();
        out.writeVarLong(15293L);
        out.writeVarLong(494878333L);
        assertArrayEquals(hex("7bbd9d7f3e7d"), out.toByteArray());
    }

    @Test
    void removeRangeDropsConsumedBytesAndKeepsTheRest()
    {
        PacketBuffer buffer = new PacketBuffer(hex("0102030405"));
        buffer.readBytes(2);
        buffer.removeRange(0, buffer.position());
        buffer.rewind();
        assertEquals(3, buffer.length());
        assertArrayEquals(hex("030405"), buffer.readBytes(3));
    }
}
