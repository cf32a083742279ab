package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class MimeUtilTest {

    @Test
    void quotedValueKeepsSemicolonAndLosesQuotes() {
        Vector params = MimeUtil.parseParams(" filename=\"a;b.txt\"; size=12");
        assertEquals("a;b.txt", MimeUtil.getParam(params, "FILENAME"));
        assertEquals("12", MimeUtil.getParam(params, "size"));
    }

    @Test
    void rfc2231ValueIsDecoded() {
        Vector params = MimeUtil.parseParams("filename*=utf-8''na%C3%AFve%20file.txt");
        assertEquals("na\u00efve file.txt", MimeUtil.getParam(params, "filename"));
    }

    @Test
    void missingParameterIsEmpty() {
        assertEquals("", MimeUtil.getParam(MimeUtil.parseParams("a=b"), "name"));
    }

    @Test
    void headerParameterSkipsMainValue() {
        Vector params = HeaderParameter.parse("text/plain; charset=\"ISO-8859-1\"");
        assertEquals(1, params.size());
        HeaderParameter p = (HeaderParameter) params.get(0);
        assertEquals(true, p.isNamed("Charset"));
        assertEquals("ISO-8859-1", p.getValue());
    }
}
