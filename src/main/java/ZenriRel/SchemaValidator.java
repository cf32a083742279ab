package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Reads X12 segment text into segments with the document's separators and takes the control numbers and version out of the envelope segments.
public class SchemaValidator {
    private final Delimiters delimiters = new Delimiters();
    private String version = "";
    private boolean preserveWhitespace = true;

    public SchemaValidator() {
        resetDelimiters(delimiters);
    }

    public void resetDelimiters(Delimiters delimiters) {
        delimiters.setElement('*');
        delimiters.setComponent(':');
        delimiters.setRepetition('^');
        delimiters.setSegment('~');
        delimiters.setRelease('\0');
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
        char element = delimiters.getElement();
        char release = delimiters.getRelease();
        List<String> pieces = split(text, element, release);
        String id = pieces.get(0).trim();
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
        return segment;
    }

    public static void write(SimpleType type, String value, OutputFormat f, StringBuilder result) {
        result.append(value == null ? "" : value);
    }

    private void readField(RepeatableField field, String value) {
        char repetition = delimiters.getRepetition();
        char component = delimiters.getComponent();
        char release = delimiters.getRelease();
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
        char release = delimiters.getRelease();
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
