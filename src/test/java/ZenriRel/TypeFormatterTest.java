package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class TypeFormatterTest {
    private final TypeFormatter formatter = TypeFormatter.Factory.create();

    @Test
    void textIsConvertedToTheValueOfItsSqlType() throws Exception {
        assertEquals(42, formatter.convert("42", Types.INTEGER, -1));
        assertEquals(7L, formatter.convert(" 7 ", Types.BIGINT, -1));
        assertEquals(new BigDecimal("1.50"), formatter.convert("1.50", Types.DECIMAL, -1));
        assertEquals(Boolean.TRUE, formatter.convert("1", Types.BOOLEAN, -1));
    }

    @Test
    void textIsCutToTheMaximumLength() throws Exception {
        assertEquals("abc", formatter.convert("abcdef", Types.VARCHAR, 3));
    }

    @Test
    void parseReportsBadValuesAsDriverErrors() {
        ApiException3 error = assertThrows(ApiException3.class, () -> formatter.parse("x1", Types.INTEGER, -1));
        assertEquals("Value 'x1' is not a valid INTEGER value.", error.getMessage());
    }

    @Test
    void typeDeclarationsCarryTheirSize() {
        assertEquals("VARCHAR(255)", TypeFormatter.format(Types.VARCHAR, 255, 0, 0, true));
        assertEquals("DECIMAL(18,2)", TypeFormatter.format(Types.DECIMAL, 0, 18, 2, true));
        assertEquals("INTEGER", TypeFormatter.format(Types.INTEGER, 4, 10, 0, true));
        assertEquals("VARCHAR", TypeFormatter.format(Types.VARCHAR, 255, 0, 0, false));
    }
}
