package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class IdentifierSourceTest {

    @Test
    void lookBehindIsTheTokenBeforeTheOneJustReadAndReadingPastTheEndFails() throws Exception {
        IdentifierSource tokens = new IdentifierSource("SELECT a.b FROM Account");
        tokens.expect("SELECT");
        assertEquals("a", tokens.nextRecord().text);
        assertEquals(".", tokens.nextRecord().text);
        assertEquals("a", tokens.lookBehind().text);
        tokens.nextRecord();
        tokens.nextRecord();
        assertEquals("Account", tokens.nextRecord().text);

        assertThrows(ParseException.class, tokens::nextRecord);
    }
}
