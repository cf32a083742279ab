package ZenriRel;

import java.util.ArrayDeque;

// Converts an X12 document to XML: envelopes and segments become elements, element values attributes (output mode 0) or child elements (other modes).
public class XmlConverter extends EdiParserBase implements EdiEventSink {
    private final ParserEngine engine;
    private final StringBuilder result = new StringBuilder();
    private String input = "";
    private int outputMode;
    private int indent;
    private final ArrayDeque<String> names = new ArrayDeque<String>();

    public XmlConverter(Object listener, Object owner) {
        super(owner);
        engine = new ParserEngine(this);
        engine.setEventSink(this);
        engine.setValidator(getValidator());
    }

    public void setContext(Object context) {
        setConfig(context);
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input;
    }

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void convert() throws ApiException {
        result.setLength(0);
        names.clear();
        engine.reset();
        parse(input);
    }

    public String getResult() {
        return result.toString();
    }

    @Override
    public void startInterchange(Segment segment) {
        open("Interchange", segment, false);
    }

    @Override
    public void endInterchange(Segment segment) {
        close();
    }

    @Override
    public void startGroup(Segment segment) {
        open("FunctionalGroup", segment, false);
    }

    @Override
    public void endGroup(Segment segment) {
        close();
    }

    @Override
    public void startTransaction(Segment segment) {
        open("TransactionSet", segment, false);
    }

    @Override
    public void endTransaction(Segment segment) {
        close();
    }

    @Override
    public void startLoop(String loopName) {
        open(loopName, null, false);
    }

    @Override
    public void endLoop() {
        close();
    }

    @Override
    public void onSegment(Segment segment) {
        open(segment.getId(), segment, true);
    }

    @Override
    public void onText(String value) {
    }

    @Override
    public void onUnknown(Segment segment) {
        open(segment.getId(), segment, true);
    }

    @Override
    public void loadSchema(SchemaValidator validator, String type) {
        Schema schema = getSchema(type);
        if (schema == null) {
            loadSchemaFile(type, getDefaultPath());
            schema = getSchema(type);
        }
        engine.setSchema(schema);
    }

    @Override
    public void notifyError(int code, String message) {
        throw new ApiException(code, message);
    }

    @Override
    public void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag,
            String reasonCode, String elementPosition, String componentPosition, int elementNumber, int elementValue,
            int positionValue) {
        throw new ApiException(errorCode, message + " (segment " + segmentNumber + " " + segmentTag + ")");
    }

    private void open(String name, Segment segment, boolean empty) {
        int level = names.size();
        pad(level);
        result.append('<').append(name);
        if (segment != null && !empty) {
            result.append(" tag=\"").append(segment.getId()).append('"');
        }
        int count = segment == null ? 0 : segment.getElementCount();
        if (outputMode == 0) {
            for (int i = 0; i < count; i++) {
                RepeatableField f = segment.getElement(i);
                result.append(' ').append(f.getValue()).append("=\"")
                        .append(StringUtils.escapeXml(f.getValues(getDelimiters().getRepetitionDelimiter()))).append('"');
            }
        }
        if (empty && (outputMode == 0 || count == 0)) {
            result.append("/>\r\n");
            return;
        }
        result.append(">\r\n");
        if (outputMode != 0) {
            for (int i = 0; i < count; i++) {
                RepeatableField f = segment.getElement(i);
                for (int r = 0; r < Math.max(1, f.getExtraCount()); r++) {
                    f.setRepeatIndex(r);
                    pad(level + 1);
                    result.append('<').append(f.getValue()).append('>').append(StringUtils.escapeXml(f.getCurrentValue()))
                            .append("</").append(f.getValue()).append(">\r\n");
                }
                f.setRepeatIndex(0);
            }
        }
        if (empty) {
            pad(level);
            result.append("</").append(name).append(">\r\n");
        } else {
            names.push(name);
        }
    }

    private void close() {
        String name = names.pop();
        pad(names.size());
        result.append("</").append(name).append(">\r\n");
    }

    private void pad(int depth) {
        for (int i = 0; i < depth * indent; i++) {
            result.append(' ');
        }
    }
}
