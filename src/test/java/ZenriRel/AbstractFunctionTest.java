package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AbstractFunctionTest {

    @Test
    void wrongArgumentCountIsReportedUnderTheFunctionName() {
        ParseException e = assertThrows(ParseException.class, () -> new UpperFunction().evaluate(null, new Object[] { "a", "b" }));
        assertEquals("UPPER", e.getCode());
    }

    @Test
    void nullArgumentGivesNullResult() throws Exception {
        assertNull(new UnicodeFunction().evaluate(null, new Object[] { null }));
        assertEquals(65, new UnicodeFunction().evaluate(null, new Object[] { "A" }));
    }

    @Test
    void dateNameReadsThePartOfATextDate() throws Exception {
        assertEquals("March", new DateNameFunction().evaluate(null, new Object[] { "mm", "2024-03-05" }));
        assertThrows(ParseException.class, () -> new DateNameFunction().evaluate(null, new Object[] { "month", "not a date" }));
    }
}
