package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DerElementTest {

    private static final byte[] TAGGED_INT = { (byte) 0xA0, 0x03, 0x02, 0x01, 0x05 };

    @Test
    void wholeElementIsDecodedAndEncodedBack() throws Exception {
        TaggedObjectEncoder element = new TaggedObjectEncoder();
        assertEquals(TAGGED_INT.length, element.decode(TAGGED_INT, 0));
        assertTrue(element.decoded);
        assertArrayEquals(new byte[] { 0x05 }, element.innerElement.value);
        DerWriter out = new DerWriter();
        element.encode(out);
        assertArrayEquals(TAGGED_INT, out.toByteArray());
    }

    @Test
    void incompleteDataLeavesTheElementUndecoded() throws Exception {
        DerElement element = new DerElement();
        byte[] partial = { 0x02, 0x03, 0x01 };
        assertEquals(0, element.decode(partial, 0));
        assertFalse(element.decoded);
    }

    @Test
    void unexpectedTagIsAnError() {
        TaggedObjectEncoder element = new TaggedObjectEncoder(0xA1);
        assertThrows(ComponentException.class, () -> element.decode(TAGGED_INT, 0));
    }
}
