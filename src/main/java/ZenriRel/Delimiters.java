package ZenriRel;

// The separators of an X12 document: element, component, repetition and segment, and the release character.
public class Delimiters {
    private char element;
    private char component;
    private char repetition;
    private char segment;
    private char release;

    public char getElement() {
        return element;
    }

    public void setElement(char element) {
        this.element = element;
    }

    public char getComponent() {
        return component;
    }

    public void setComponent(char component) {
        this.component = component;
    }

    public char getRepetition() {
        return repetition;
    }

    public void setRepetition(char repetition) {
        this.repetition = repetition;
    }

    public char getSegment() {
        return segment;
    }

    public void setSegment(char segment) {
        this.segment = segment;
    }

    public char getRelease() {
        return release;
    }

    public void setRelease(char release) {
        this.release = release;
    }
}
