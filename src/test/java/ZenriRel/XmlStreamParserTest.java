package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class XmlStreamParserTest {

    private static final class Recorder implements TraceListener2 {
        final List<String> events = new ArrayList<String>();

        public void onEventEnd(String uri, String localName, String qName, boolean selfClosing) {
            events.add("start " + localName + " " + uri);
        }

        public void onEvent(String uri, String localName, String qName, boolean selfClosing) {
            events.add("end " + localName);
        }

        public void onInfo(String text) {
            events.add("text " + text);
        }

        public void onWarning(String text) {
        }

        public void onDebug(String text) {
        }

        public void onIndexed(int indexLevel, String indexLabel) {
        }

        public void onArray(String arrayName, String[] messages) {
        }

        public void onError(String text) {
        }

        public void onTrace(String text) {
        }

        public void onFatal(String crashText) {
        }

        public void onPair(String nameText, String valueText) {
        }

        public void onPairEnd(String nameText, String valueText) {
        }
    }

    private static void feed(XmlStreamParser parser, String text) {
        parser.parse(text.toCharArray(), 0, text.length());
    }

    @Test
    void reportsElementsAndTextAcrossChunks() {
        Recorder recorder = new Recorder();
        XmlStreamParser parser = new XmlStreamParser(recorder, null);
        feed(parser, "<?xml version=\"1.0\"?><batchInfo xmlns=\"urn:async\"><id>751A</i");
        feed(parser, "d><stateMessage>a &amp; b<![CDATA[<x>]]></stateMessage><empty/></batchInfo>");
        assertEquals(List.of("start batchInfo urn:async", "start id urn:async", "text 751A", "end id",
                "start stateMessage urn:async", "text a & b", "text <x>", "end stateMessage",
                "start empty urn:async", "end empty", "end batchInfo"), recorder.events);
    }

    @Test
    void mismatchedEndTagFailsOnlyInStrictMode() {
        XmlStreamParser strict = new XmlStreamParser(new Recorder(), null);
        assertThrows(ApiException3.class, () -> feed(strict, "<a><b></a>"));

        Recorder recorder = new Recorder();
        XmlStreamParser lenient = new XmlStreamParser(recorder, null);
        lenient.setStrictMode(false);
        feed(lenient, "<a><b></a></c>");
        assertEquals(List.of("start a ", "start b ", "end b", "end a"), recorder.events);
    }
}
