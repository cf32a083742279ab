package ZenriRel;

// The separators of an EDI document: element, component, subcomponent, repetition, decimal and segment, and the release character.
public class Delimiters {
    private char element;
    private char component;
    private char subcomponent;
    private char repetition;
    private char decimal;
    private char segment;
    private char release;

    public char getElementDelimiter() {
        return element;
    }

    public void setElementDelimiter(char element) {
        this.element = element;
    }

    public char getComponentDelimiter() {
        return component;
    }

    public void setComponentDelimiter(char component) {
        this.component = component;
    }

    public void setSubcomponentDelimiter(char subcomponent) {
        this.subcomponent = subcomponent;
    }

    public char getRepetitionDelimiter() {
        return repetition;
    }

    public void setRepetitionDelimiter(char repetition) {
        this.repetition = repetition;
    }

    public char getDecimalDelimiter() {
        return decimal;
    }

    public char getSegmentDelimiter() {
        return segment;
    }

    public void setSegmentDelimiter(char segment) {
        this.segment = segment;
    }

    public char getReleaseChar() {
        return release;
    }

    public void setReleaseChar(char release) {
        this.release = release;
    }

    public boolean isEmpty() {
        return element == 0 && component == 0 && subcomponent == 0 && repetition == 0 && segment == 0;
    }
}
