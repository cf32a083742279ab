package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// One EDI segment: its tag (ISA, GS, ST, N1 ...) and its descriptive name; once read from a document also its text, elements, number and place.
public class Segment {
    private final String id;
    private final String name;
    private final List<RepeatableField> elements = new ArrayList<RepeatableField>();
    private String text = "";
    private String position = "";
    private int line;
    private int column;
    private Segment definition;

    public Segment(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Segment(String id, String text, int number, int line, int column) {
        this(id, id);
        this.text = text;
        this.position = String.valueOf(number);
        this.line = line;
        this.column = column;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return text.length();
    }

    public String getPosition() {
        return position;
    }

    public void clearPosition() {
        position = "";
    }

    public void addElement(RepeatableField element) {
        elements.add(element);
    }

    public int getElementCount() {
        return elements.size();
    }

    public RepeatableField getElement(int index) {
        return elements.get(index);
    }

    public int getSpecifiedElementCount() {
        int count = elements.size();
        while (count > 0 && elements.get(count - 1).countRepeats() == 0) {
            count--;
        }
        return count;
    }

    public void setValue(int index, String value) {
        while (elements.size() <= index) {
            RepeatableField field = new RepeatableField(line, column + text.length());
            field.setText(id + (elements.size() < 9 ? "0" : "") + (elements.size() + 1));
            elements.add(field);
        }
        elements.get(index).setCurrentValue(value);
    }

    public Segment getDefinition() {
        return definition;
    }

    public void attach(Segment definition) {
        this.definition = definition;
    }

    public int getElementAt(int index) {
        return index >= 1 && index <= elements.size() ? elements.get(index - 1).getLine() : line;
    }

    public int getPositionAt(int index) {
        return index >= 1 && index <= elements.size() ? elements.get(index - 1).getColumn() : column + text.length();
    }

    public static void validateSimple(Segment s, ErrorReporter r, SimpleType type, String value, int fieldIndex, int component) {
        if (type == null || r == null) {
            return;
        }
        if (StringUtils.isEmpty(value)) {
            if (!type.allowsEmpty()) {
                r.report(1, "Element " + type.getName() + " is required, but it's missing.", s.getName(), s.getPosition(),
                        "000", "8", String.valueOf(component), fieldIndex, s.getElementAt(fieldIndex), s.getPositionAt(fieldIndex));
            }
        } else if (type.getLength() > 0 && value.length() > type.getLength()) {
            r.report(5, "Element " + type.getName() + " is longer than " + type.getLength() + " characters.", s.getName(),
                    s.getPosition(), "000", "8", String.valueOf(component), fieldIndex, s.getElementAt(fieldIndex),
                    s.getPositionAt(fieldIndex));
        }
    }

    public static void validateComposite(Segment s, ErrorReporter r, CompositeNode composite, int fieldIndex, ComponentGroup group) {
        if (composite == null || r == null) {
            return;
        }
        int present = group == null ? 0 : group.size();
        if (present > composite.getChildCount()) {
            r.report(13, "Composite " + composite.getName() + " has " + present + " components, but schema only allows "
                    + composite.getChildCount() + ".", s.getName(), s.getPosition(), "000", "8",
                    String.valueOf(present), fieldIndex, s.getElementAt(fieldIndex), s.getPositionAt(fieldIndex));
        }
        for (int i = 0; i < composite.getChildCount(); i++) {
            SchemaType child = composite.getChild(i);
            if (child instanceof SimpleType) {
                validateSimple(s, r, (SimpleType) child, i < present ? group.get(i).getValue() : "", fieldIndex, i + 1);
            }
        }
    }
}
