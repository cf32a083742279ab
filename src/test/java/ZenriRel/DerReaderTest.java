package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DerReaderTest {

    @Test
    void nestedElementsWrittenByXmlWriterReadBack() {
        XmlWriter w = new XmlWriter();
        w.beginSequence();
        w.writeInt(300);
        w.writeOid("1.2.840.113549.1.9.1");
        w.beginTagged(0xA0);
        w.writeBmpString("h\u00e9");
        w.endTagged();
        w.writeBytes(new byte[200]);
        w.endSequence();

        DerReader r = new DerReader(w.toByteArray());
        r.beginSequence();
        assertEquals(300, r.readInt());
        assertEquals("1.2.840.113549.1.9.1", r.readOid());
        assertEquals(0xA0, r.peekTag());
        r.beginTagged(0xA0);
        assertEquals("h\u00e9", r.readString());
        r.endTagged();
        assertArrayEquals(new byte[200], r.readOctetString());
        assertFalse(r.hasMore());
        r.endSequence();
    }

    @Test
    void knownEncodingOfAnObjectIdentifier() {
        XmlWriter w = new XmlWriter();
        w.writeOid("2.16.840.1.101.3.4.2.1");
        assertArrayEquals(new byte[] { 6, 9, 0x60, (byte) 0x86, 0x48, 1, 0x65, 3, 4, 2, 1 }, w.toByteArray());
    }

    @Test
    void leavingAnElementSkipsItsUnreadContent() {
        DerReader r = new DerReader(new byte[] { 0x30, 3, 2, 1, 5, 2, 1, 7 });
        r.beginSequence();
        r.endSequence();
        assertEquals(7, r.readInt());
    }

    @Test
    void wrongTagAndTruncatedLengthAreParseErrors() {
        assertEquals(446, assertThrows(ApiException.class, () -> new DerReader(new byte[] { 4, 0 }).readInt()).getErrorCode());
        assertThrows(ApiException.class, () -> new DerReader(new byte[] { 0x30, 5, 2, 1 }).beginSequence());
    }
}
