package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CacheEntryTest {
    @Test
    void entryAndDataSurviveDerRoundTrip() {
        CacheEntryData data = new CacheEntryData();
        data.m_entry.key = "Account:select";
        data.m_data = new byte[] {1, 2, 3};
        XmlWriter writer = new XmlWriter();
        data.writeTo(writer);

        CacheEntryData read = new CacheEntryData();
        read.readFrom(new DerReader(writer.toByteArray()));

        assertEquals("Account:select", read.m_entry.key);
        assertArrayEquals(new byte[] {1, 2, 3}, read.m_data);
    }
}
