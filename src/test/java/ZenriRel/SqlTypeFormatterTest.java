package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlTypeFormatterTest {

    @Test
    void sizedTypesCarryTheirLengthOrPrecision() {
        assertEquals("VARCHAR(255)", SqlTypeFormatter.formatType("varchar", 255, 0, 0, true));
        assertEquals("DECIMAL(10,2)", SqlTypeFormatter.formatType("DECIMAL", 0, 10, 2, true));
    }

    @Test
    void otherTypesAndUnsizedRequestsStayBare() {
        assertEquals("INT", SqlTypeFormatter.formatType("int", 10, 10, 0, true));
        assertEquals("VARCHAR", SqlTypeFormatter.formatType("VARCHAR", 255, 0, 0, false));
    }
}
