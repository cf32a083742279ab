package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExtensionListTest {

    private static final byte[] EXTENSIONS = bytes(
        0x30, 0x1E,
        0x30, 0x0F, 0x06, 0x03, 0x55, 0x1D, 0x13, 0x01, 0x01, 0xFF, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xFF,
        0x30, 0x0B, 0x06, 0x03, 0x55, 0x1D, 0x0E, 0x04, 0x04, 0x04, 0x02, 0xAB, 0xCD);

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    void decodesCriticalAndPlainExtensionsAndWritesThemBackUnchanged() throws Exception {
        ExtensionList list = new ExtensionList();
        assertEquals(EXTENSIONS.length, list.decode(EXTENSIONS, 0));
        assertTrue(list.valid);
        assertEquals(2, list.elements.size());
        DerSequence out = new DerSequence();
        list.writeTo(out);
        assertArrayEquals(EXTENSIONS, out.toByteArray());
    }

    @Test
    void truncatedInputIsNotValid() {
        ExtensionList list = new ExtensionList();
        list.decode(Arrays.copyOf(EXTENSIONS, 20), 0);
        assertFalse(list.valid);
    }
}
