package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class X12Test {
    static final String DOC =
        "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *210101*1200*^*00501*000000001*0*P*:~\r\n"
        + "GS*PO*SENDER*RECEIVER*20210101*1200*7*X*005010~\r\n"
        + "ST*850*0001~\r\n"
        + "BEG*00*SA*PO-1**20210101~\r\n"
        + "N1*ST*Ship To~\r\n"
        + "N1*BT*Bill To~\r\n"
        + "PO1*1*10*EA*9.95**BP:123^BP:456~\r\n"
        + "SE*6*0001~\r\n"
        + "GE*1*7~\r\n"
        + "IEA*1*000000001~\r\n";

    static class Recorder implements EdiListener {
        final List<String> events = new ArrayList<String>();
        public void notifyError(int code, String message) { events.add("error " + code + " " + message); }
        public void notifyWarning(String warning, String notice) { }
        public void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag, String reasonCode,
                String elementPosition, String componentPosition, int elementNumber) {
            events.add("detail " + errorCode + " " + segmentTag + "#" + segmentNumber + " " + message);
        }
        public void notifyElement(String nodeName, String instanceID, String traceData) { events.add("ix " + instanceID); }
        public void notifyElementEnd(String nodeName, String instanceID, String traceData) { events.add("group " + instanceID); }
        public void notifyAttribute(String nodeName, String attrName, String attrValue, String traceData) {
            events.add("tx " + attrName + " " + attrValue);
        }
        public void notifyText(String nodeValue) { }
        public void notifyEnd() { }
        public void notifyTransaction(String nodeName, String instanceID, int transcrtlNum, String traceData) {
            events.add("end tx " + instanceID + " " + transcrtlNum);
        }
        public void notifyTransactionEnd(String nodeName, String instanceID, int transcrtlNum, String traceData) {
            events.add("segment " + instanceID + " " + transcrtlNum);
        }
        public void notifyData(String nodeName, String nodeValue, String traceData) { events.add("end ix " + nodeValue); }
        public void notifyDataEnd(String nodeName, String nodeValue, String instanceID, String traceData) { }
    }

    @Test
    void readsInterchangeGroupTransactionAndSegments() {
        Recorder recorder = new Recorder();
        X12Reader reader = new X12Reader(recorder, null);
        reader.parse(DOC);

        assertEquals("ix 000000001", recorder.events.get(0));
        assertEquals("group 7", recorder.events.get(1));
        assertEquals("tx 850 0001", recorder.events.get(2));
        assertEquals("segment N1*ST*Ship To 13", recorder.events.get(4));
        assertEquals("end tx 0001 6", recorder.events.get(7));
        assertEquals("end ix 000000001", recorder.events.get(9));

        String xml = reader.printXml();
        assertTrue(xml.contains("<FunctionalGroup tag=\"GS\" GS01=\"PO\""), xml);
        assertTrue(xml.contains("    <TransactionSet tag=\"ST\" ST01=\"850\" ST02=\"0001\">"), xml);
        assertTrue(xml.contains("      <N1 N101=\"BT\" N102=\"Bill To\"/>"), xml);
        assertTrue(xml.contains("PO106=\"BP:123^BP:456\""), xml);
        assertEquals("true", reader.config("HasXPath=/Interchange/FunctionalGroup/TransactionSet/N1[2]"));
        assertEquals("false", reader.config("HasXPath=/Interchange/FunctionalGroup/TransactionSet/N1[3]"));
        assertEquals("*", reader.config("ElementDelimiter"));
        assertEquals(":", reader.config("ComponentDelimiter"));
    }

    @Test
    void missingGroupControlNumberIsReported() {
        Recorder recorder = new Recorder();
        new X12Reader(recorder, null).parse(DOC.replace("*1200*7*X*", "*1200**X*"));
        assertTrue(recorder.events.contains("detail 10 GS#2 GS Control Number is missing."), recorder.events.toString());
    }

    @Test
    void convertsToXml() {
        String xml = new ObjectPair(null, null).config("ConvertToXML=" + DOC);
        assertTrue(xml.startsWith("<Interchange tag=\"ISA\">\r\n<ISA01>00</ISA01>"), xml);
        assertTrue(xml.contains("<N1>\r\n<N101>ST</N101>\r\n<N102>Ship To</N102>\r\n</N1>"), xml);
        assertTrue(xml.contains("<PO106>BP:123</PO106>\r\n<PO106>BP:456</PO106>"), xml);
    }

    @Test
    void writesInterchangeAsJsonAndReadsSegmentBack() {
        SchemaValidator x12 = new SchemaValidator();
        ParseInput at = new ParseInput() {
            public int getSegmentNumber() { return 0; }
            public int getLine() { return 1; }
            public int getColumn() { return 1; }
        };
        X12Writer writer = new X12Writer();
        writer.setDelegateType(0);
        writer.getDelimiters().setElementDelimiter('*');
        JsonDocument json = new JsonDocument(null, null);
        StringBuilder out = new StringBuilder();
        List<String> segments = new ArrayList<String>();
        for (String text : DOC.split("~\r\n")) {
            int before = out.length();
            writer.writeSegment(x12.parseSegment(at, text), false, false, out, json);
            segments.add(out.substring(before));
        }
        assertTrue(out.toString().startsWith("{\"meta\":{\"type\":\"ISA\",\"delimiters\":\"*"), out.toString());
        assertTrue(out.toString().endsWith("}]}]}]}"), out.toString());
        assertEquals(",{\"type\":\"Segment\",\"name\":\"N1\",\"N101\":{\"value\":\"ST\"},\"N102\":{\"value\":\"Ship To\"}}",
            segments.get(4));
        assertEquals(",{\"type\":\"Segment\",\"name\":\"PO1\",\"PO101\":{\"value\":\"1\"},\"PO102\":{\"value\":\"10\"},"
            + "\"PO103\":{\"value\":\"EA\"},\"PO104\":{\"value\":\"9.95\"},\"PO105\":{\"value\":\"\"},\"PO106\":["
            + "{\"type\":\"Composite\",\"PO106.1\":{\"value\":\"BP\"},\"PO106.2\":{\"value\":\"123\"}},"
            + "{\"type\":\"Composite\",\"PO106.1\":{\"value\":\"BP\"},\"PO106.2\":{\"value\":\"456\"}}]}", segments.get(6));

        Segment n1 = writer.readSegment(segments.get(5).substring(1), null);
        assertEquals("N1", n1.getId());
        assertEquals("Bill To", n1.getElement(1).getCurrentValue());
    }

    @Test
    void schemaLeavesUnknownSegmentsOutOfTheTree(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("850.txt"), "BEG Beginning Segment for Purchase Order\nN1 Party Identification\n".getBytes("UTF-8"));
        Recorder recorder = new Recorder();
        X12Reader reader = new X12Reader(recorder, null);
        reader.config("SchemaPath=" + dir);
        reader.config("FieldDatatypeValidationEnabled=true");
        reader.parse(DOC);
        assertTrue(reader.printXml().contains("<N1 N101=\"ST\""), reader.printXml());
        assertFalse(reader.printXml().contains("<PO1"), reader.printXml());

        Recorder missing = new Recorder();
        X12Reader other = new X12Reader(missing, null);
        other.config("SchemaPath=" + dir.resolve("none"));
        other.config("CrossFieldValidationEnabled=true");
        other.parse(DOC);
        assertTrue(missing.events.contains("error 1005 Could not find schema for transaction set 850"), missing.events.toString());
    }

    @Test
    void aClonedFieldKeepsEveryRepetitionAndItsOwnComponents() {
        RepeatableField field = new RepeatableField();
        field.setCurrentValue("A");
        field.addRepeat();
        Component2 part = new Component2();
        part.setValue("x");
        field.addComponent(part);
        RepeatableField copy = (RepeatableField) field.clone();
        copy.getComponent(0).setValue("y");
        assertEquals("x", field.getComponent(0).getValue());
        copy.setRepeatIndex(0);
        assertEquals("A", copy.getCurrentValue());
    }

    @Test
    void shortIsaNeedsAllowShortIsa() {
        String shortDoc = "ISA*00**00**ZZ*S*ZZ*R*210101*1200*^*00501*1*0*P*:~IEA*0*1~";
        assertThrows(ApiException.class, () -> new X12Reader(null, null).parse(shortDoc));
        Recorder recorder = new Recorder();
        X12Reader reader = new X12Reader(recorder, null);
        reader.config("AllowShortISA=true");
        reader.parse(shortDoc);
        assertEquals("[ix 1, end ix 1]", recorder.events.toString());
    }
}
