package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessageBufferTest
{
    @Test
    void appendRangeTakesFromInclusiveToExclusive()
    {
        MessageBuffer b = new MessageBuffer();
        b.append((byte) 3);
        b.appendRange("xwwwx".getBytes(), 1, 4);
        assertArrayEquals(new byte[] { 3, 'w', 'w', 'w' }, b.getBytes());
    }

    @Test
    void removeShiftsTheRemainingBytes()
    {
        MessageBuffer b = new MessageBuffer(4);
        b.write("abcdefghij".getBytes(), 0, 10);
        b.remove(2, 3);
        assertEquals("abfghij", b.toString());
        assertArrayEquals("ghij".getBytes(), b.bytesFrom(3));
    }
}
