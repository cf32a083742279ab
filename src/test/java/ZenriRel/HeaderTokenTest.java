package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class HeaderTokenTest
{
    @Test
    void setCookieHeaderSplitsIntoNameValueAndAttributes()
    {
        Vector tokens = HeaderToken.parseAll("sid=\"a b\"; Path=/app; Secure; HttpOnly");
        HeaderToken first = (HeaderToken) tokens.elementAt(0);
        assertEquals("sid", first.getName());
        assertEquals("a b", first.getValue());
        assertEquals("/app", HeaderToken.find(tokens, "path"));
        assertEquals("", HeaderToken.find(tokens, "domain"));
        assertTrue(HeaderToken.has(tokens, "secure"));
        assertFalse(HeaderToken.has(tokens, "sid"));
    }
}
