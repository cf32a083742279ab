package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OptionReaderTest {

    @Test
    void nameAloneReadsTheSetting() {
        OptionReader r = new OptionReader("Encoding");
        assertTrue(r.isGet());
        assertTrue(r.matches("encoding"));
    }

    @Test
    void indexIsTakenOutOfTheName() {
        OptionReader r = new OptionReader("Files[3].CompressionLevel=9");
        assertFalse(r.isGet());
        assertTrue(r.matches("Files.CompressionLevel"));
        assertEquals(3, r.getIndex());
        assertEquals(9, r.getInt());
    }

    @Test
    void badNumberKeepsErrorCode() {
        ApiException e = assertThrows(ApiException.class, () -> new OptionReader("BlockSize=abc").getInt());
        assertEquals(201, e.getErrorCode());
    }

    @Test
    void unknownSettingIsRefusedByTheComponentBase() {
        SmimeBase base = new SmimeBase(null) { };
        ApiException e = assertThrows(ApiException.class, () -> base.config("NoSuchThing=1"));
        assertEquals(202, e.getErrorCode());
        assertEquals("", base.config("KeepStreamsOpen=true"));
        assertEquals("true", base.config("KeepStreamsOpen"));
    }
}
