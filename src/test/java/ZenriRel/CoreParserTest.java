package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CoreParserTest {

    private static final class Recorder implements ParserCallback {
        final List<String> events = new ArrayList<String>();
        CoreParser parser;

        public void onOpen(String name) { events.add("entity:" + name); }
        public void onClose(String text) { events.add("ws"); }
        public void onAttribute(String namespace, String localName, String qualifiedName, boolean empty) {
            StringBuilder sb = new StringBuilder("start:" + localName + "@" + namespace);
            for (ParamInfo p : parser.getParams()) {
                sb.append(" ").append(p.getName()).append("=").append(p.getDefault());
            }
            events.add(sb.toString());
        }
        public void onText(String text) { events.add("text:" + text); }
        public void onError(int code, String message) { events.add("error:" + code); }
        public void onEntity(String name, String[] values) { events.add("doctype:" + name); }
        public void onComment(String text) { events.add("comment:" + text); }
        public void onCdata(String text) { events.add("cdata:" + text); }
        public void onProcessing(String text) { events.add("pi:" + text); }
        public void onPair(String prefix, String uri) { events.add("ns:" + prefix + "=" + uri); }
        public void onDeclaration(String namespace, String localName, String qualifiedName, boolean empty) {
            events.add("end:" + localName + (empty ? "/" : ""));
        }
        public void onParam(String prefix, String uri) { events.add("nsend:" + prefix); }
    }

    private static Recorder parse(String... chunks) {
        Recorder r = new Recorder();
        r.parser = new CoreParser(r, null);
        for (String chunk : chunks) {
            r.parser.feed(chunk.toCharArray(), 0, chunk.length());
        }
        r.parser.finish();
        return r;
    }

    @Test
    void reportsElementsAttributesAndTextFedInPieces() {
        Recorder r = parse("<?xml version=\"1.0\"?><r xmlns:sf=\"urn:sf\"><sf:rec", "ords xsi:type=\"sf:Account\"><sf:Name>A &amp; B</sf:Na", "me><sf:Id/></sf:records></r>");
        assertEquals(List.of("ns:sf=urn:sf", "start:r@", "start:records@urn:sf type=sf:Account", "start:Name@urn:sf",
                "text:A & B", "end:Name", "start:Id@urn:sf", "end:Id/", "end:records", "end:r", "nsend:sf"), r.events);
        assertEquals("1.0", r.parser.getVersion());
    }

    @Test
    void deliversCdataAsTextAndReportsComments() {
        Recorder r = parse("<a><!-- note --><![CDATA[x<y]]></a>");
        assertEquals(List.of("start:a@", "comment: note ", "text:x<y", "end:a"), r.events);
    }

    @Test
    void rejectsAMismatchedEndTag() {
        assertThrows(ApiException.class, () -> parse("<a><b></a>"));
    }

    @Test
    void rejectsADocumentEndingInsideAnElement() {
        assertThrows(ApiException.class, () -> parse("<a><b>text</b>"));
    }
}
