package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class HeaderParserTest {

    @Test
    void foldedLinesAreJoinedAndBodyIsIgnored() {
        Vector headers = new Vector();
        HeaderParser.parseInto(headers, "Content-Type: application/edi-x12;\r\n\tname=\"a.edi\"\r\nContent-Transfer-Encoding: base64\r\n\r\nX-Body: no\r\n");
        assertEquals(2, headers.size());
        assertEquals("application/edi-x12; name=\"a.edi\"", HeaderUtil.getHeader(headers, "content-type"));
        assertEquals("base64", HeaderUtil.getHeader(headers, "CONTENT-TRANSFER-ENCODING"));
    }

    @Test
    void missingHeaderIsEmpty() {
        Vector headers = new Vector();
        HeaderParser.parseInto(headers, "Subject: hi\n");
        assertEquals("", HeaderUtil.getHeader(headers, "Content-Disposition"));
    }
}
