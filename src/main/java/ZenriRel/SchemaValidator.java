package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Reads X12 segment text into segments with the document's separators, knows the envelope segments, takes their control numbers and version and completes headers and trailers.
public class SchemaValidator {
    private static final String[] ENVELOPE_TAGS = {"ISA", "GS", "ST", "SE", "GE", "IEA"};
    private static final String[] ENVELOPE_NAMES = {"Interchange Control Header", "Functional Group Header",
        "Transaction Set Header", "Transaction Set Trailer", "Functional Group Trailer", "Interchange Control Trailer"};

    protected String[] structureTags = ENVELOPE_TAGS.clone();
    private final Delimiters delimiters = new Delimiters();
    private String version = "";
    private boolean preserveWhitespace = true;
    private boolean strict;
    private Schema schema;

    public SchemaValidator() {
        resetDelimiters(delimiters);
    }

    public void resetDelimiters(Delimiters delimiters) {
        delimiters.setElementDelimiter('*');
        delimiters.setComponentDelimiter(':');
        delimiters.setRepetitionDelimiter('^');
        delimiters.setSegmentDelimiter('~');
        delimiters.setReleaseChar('\0');
    }

    public void clear() {
        resetDelimiters(delimiters);
        schema = null;
        resetState();
    }

    public void resetState() {
        version = "";
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public boolean hasSchema() {
        return schema != null;
    }

    public Segment findDefinition(String name) {
        return schema == null ? null : schema.getDefinition(name);
    }

    public SchemaValidator getDelegate() {
        return null;
    }

    public String getPrefix() {
        return "";
    }

    public String getSegmentId(Segment segment) {
        return segment.getId();
    }

    public String getSegmentCode(Segment segment) {
        return valueAt(segment, 0);
    }

    public String getSegmentTag(Segment segment) {
        for (int i = 0; i < ENVELOPE_TAGS.length; i++) {
            if (ENVELOPE_TAGS[i].equals(segment.getId())) {
                return structureTags[i];
            }
        }
        return segment.getId();
    }

    public String getSegmentLabel(Segment segment) {
        return segment.getDefinition() == null ? segment.getName() : segment.getDefinition().getName();
    }

    public String getSegmentPath(Segment segment) {
        return getSegmentTag(segment) + "[" + segment.getPosition() + "]";
    }

    public boolean isInterchangeStart(String name) {
        return isEnvelope(name, 0);
    }

    public boolean isGroupStart(String name) {
        return isEnvelope(name, 1);
    }

    public boolean isTransactionStart(String name) {
        return isEnvelope(name, 2);
    }

    public boolean isTransactionEnd(String name) {
        return isEnvelope(name, 3);
    }

    public boolean isGroupEnd(String name) {
        return isEnvelope(name, 4);
    }

    public boolean isInterchangeEnd(String name) {
        return isEnvelope(name, 5);
    }

    public Segment getInterchangeHeader() {
        return envelope(0);
    }

    public Segment getGroupHeader() {
        return envelope(1);
    }

    public Segment getTransactionHeader() {
        return envelope(2);
    }

    public Segment getTransactionTrailer() {
        return envelope(3);
    }

    public Segment getGroupTrailer() {
        return envelope(4);
    }

    public Segment getInterchangeTrailer() {
        return envelope(5);
    }

    public void prepareSegment(Segment segment) {
        for (int i = 0; i < segment.getElementCount(); i++) {
            segment.getElement(i).setRepeatIndex(0);
        }
    }

    public void completeSegment(Segment segment) {
        segment.attach(findDefinition(segment.getId()));
    }

    public void completeInterchangeHeader(Segment segment) {
        char repetition = delimiters.getRepetitionDelimiter();
        if (repetition != 0) {
            segment.setValue(10, String.valueOf(repetition));
        }
        segment.setValue(15, String.valueOf(delimiters.getComponentDelimiter()));
    }

    public void completeGroupHeader(Segment segment) {
        if (valueAt(segment, 7).length() == 0 && version.length() > 0) {
            segment.setValue(7, version);
        }
    }

    public void completeTransactionHeader(SegmentContext field, String text, Segment segment) {
        if (!StringUtils.isEmpty(text)) {
            segment.setValue(0, text);
        }
    }

    public void completeInterchangeTrailer(Segment parent, Segment segment, int index) {
        segment.setValue(0, String.valueOf(index));
        segment.setValue(1, valueAt(parent, 12));
    }

    public void completeGroupTrailer(Segment parent, Segment segment, int index) {
        segment.setValue(0, String.valueOf(index));
        segment.setValue(1, valueAt(parent, 5));
    }

    public void completeTransactionTrailer(SegmentContext field, Segment parent, Segment segment, int index) {
        segment.setValue(0, String.valueOf(index));
        segment.setValue(1, valueAt(parent, 1));
    }

    public Delimiters getDelimiters() {
        return delimiters;
    }

    public int getFormat() {
        return 0;
    }

    public String getVersion() {
        return version;
    }

    protected void setVersion(String text) {
        version = text == null ? "" : text;
    }

    public void setPreserveWhitespace(boolean preserveWhitespace) {
        this.preserveWhitespace = preserveWhitespace;
    }

    public String beginInterchange(Segment segment) {
        return control(segment, 12, "IX Control Number is missing.");
    }

    public String beginGroup(Segment segment) {
        String number = control(segment, 5, "GS Control Number is missing.");
        setVersion(valueAt(segment, 7));
        return number;
    }

    public String beginTransaction(Segment segment) {
        return valueAt(segment, 0);
    }

    public String endTransaction(Segment segment) {
        return valueAt(segment, 1);
    }

    public String endControl(Segment segment) {
        return control(segment, 1, segment.getName() + " Control Number is missing.");
    }

    public Segment parseSegment(ParseInput input, String text) throws ApiException {
        char element = delimiters.getElementDelimiter();
        char release = delimiters.getReleaseChar();
        List<String> pieces = split(text, element, release);
        String id = pieces.get(0).trim();
        if (strict && !id.matches("[A-Z0-9]{2,3}")) {
            throw new ApiException(1031, "Invalid segment tag \"" + id + "\".");
        }
        Segment segment = new Segment(id, text, input.getSegmentNumber(), input.getLine(), input.getColumn());
        int column = input.getColumn() + pieces.get(0).length() + 1;
        for (int i = 1; i < pieces.size(); i++) {
            String value = pieces.get(i);
            RepeatableField field = new RepeatableField(input.getLine(), column);
            field.setText(id + (i < 10 ? "0" : "") + i);
            if ("ISA".equals(id)) {
                field.setCurrentValue(clean(value));
            } else {
                readField(field, value);
            }
            segment.addElement(field);
            column += value.length() + 1;
        }
        segment.attach(findDefinition(id));
        return segment;
    }

    public static void write(SimpleType type, String value, OutputFormat f, StringBuilder result) {
        result.append(value == null ? "" : value);
    }

    private boolean isEnvelope(String name, int index) {
        return ENVELOPE_TAGS[index].equals(name) || structureTags[index].equals(name);
    }

    private Segment envelope(int index) {
        Segment definition = findDefinition(ENVELOPE_TAGS[index]);
        return definition != null ? definition : new Segment(ENVELOPE_TAGS[index], ENVELOPE_NAMES[index]);
    }

    private void readField(RepeatableField field, String value) {
        char repetition = delimiters.getRepetitionDelimiter();
        char component = delimiters.getComponentDelimiter();
        char release = delimiters.getReleaseChar();
        List<String> repeats = repetition == 0 ? null : split(value, repetition, release);
        if (repeats == null) {
            repeats = new ArrayList<String>();
            repeats.add(value);
        }
        for (int r = 0; r < repeats.size(); r++) {
            if (r > 0) {
                field.addRepeat();
            }
            String repeat = repeats.get(r);
            field.setCurrentValue(clean(repeat));
            List<String> components = component == 0 ? null : split(repeat, component, release);
            if (components != null && components.size() > 1) {
                for (String piece : components) {
                    Component2 c = new Component2();
                    c.setValue(clean(piece));
                    field.addComponent(c);
                }
            }
        }
        field.setRepeatIndex(0);
    }

    private String clean(String value) {
        char release = delimiters.getReleaseChar();
        if (release != 0 && value.indexOf(release) >= 0) {
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if (ch == release && i + 1 < value.length()) {
                    ch = value.charAt(++i);
                }
                plain.append(ch);
            }
            value = plain.toString();
        }
        return preserveWhitespace ? value : value.trim();
    }

    private static List<String> split(String text, char separator, char release) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (release != 0 && ch == release) {
                i++;
            } else if (ch == separator) {
                pieces.add(text.substring(start, i));
                start = i + 1;
            }
        }
        pieces.add(text.substring(start));
        return pieces;
    }

    private static String valueAt(Segment segment, int index) {
        return index < segment.getElementCount() ? segment.getElement(index).getRawValue().trim() : "";
    }

    private static String control(Segment segment, int index, String message) {
        String value = valueAt(segment, index);
        if (value.length() == 0) {
            throw new ApiException(1011, message);
        }
        return value;
    }
}
