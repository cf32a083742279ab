package ZenriRel;

// Receives what a text parser reads: the document's start and end, elements with their text, processing instructions and errors.
public interface ParseHandler {
    void startDocument();

    void endDocument();

    void startElement(String name);

    void characters(String value);

    void endElement(String name);

    void processingInstruction(String text);

    void error(int code, String message);
}
