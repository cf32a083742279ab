package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ByteAccumulatorTest {

    @Test
    void appendsTextAsUtf8BeyondTheInitialCapacity() {
        ByteAccumulator buffer = new ByteAccumulator();
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            buffer.append("é^");
            expected.append("é^");
        }
        assertEquals(300, buffer.size());
        assertEquals(expected.toString(), buffer.getContent());
    }

    @Test
    void keepsOnlyTheBytesAfterAnOffset() {
        ByteAccumulator buffer = new ByteAccumulator().append("a^b\r\n");
        buffer.setData(buffer.remainingAfter(2));
        assertArrayEquals("b\r\n".getBytes(StandardCharsets.US_ASCII), buffer.toByteArray());
        assertEquals(0, buffer.remainingAfter(10).length);
    }
}
