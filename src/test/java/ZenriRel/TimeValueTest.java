package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeValueTest
{
    @Test
    void parseReadsFractionAndKeepsZone() throws Exception
    {
        TimeValue t = TimeValue.parse("13:05:09.250+02:00");
        assertEquals(13, t.getHour());
        assertEquals(5, t.getMinute());
        assertEquals(9, t.getSecond());
        assertEquals(250, t.getMillisecond());
        assertTrue(t.hasTimeZone());

        TimeValue.FormatOptions options = TimeValue.createFormatOptions();
        options.pattern = "HH:mm:ss.SSS";
        assertEquals("13:05:09.250", t.format(options));
    }

    @Test
    void parseWithoutSecondsOrZone() throws Exception
    {
        TimeValue t = TimeValue.parse("7:30");
        assertEquals("07:30:00", t.format(TimeValue.createFormatOptions()));
        assertFalse(t.hasTimeZone());
    }

    @Test
    void parseRejectsOutOfRangeAndGarbage()
    {
        assertThrows(ParseException.class, () -> TimeValue.parse("25:00:00"));
        assertThrows(ParseException.class, () -> TimeValue.parse("noon"));
    }

    @Test
    void settersReplaceOnePartAndCarryMilliseconds() throws Exception
    {
        TimeValue t = TimeValue.parse("10:20:30");
        t.setMinute(45);
        t.setMillisecond(1500);
        assertEquals(10, t.getHour());
        assertEquals(45, t.getMinute());
        assertEquals(31, t.getSecond());
        assertEquals(500, t.getMillisecond());
        assertTrue(t.compareValue(TimeValue.parse("10:45:31")) > 0);
    }
}
