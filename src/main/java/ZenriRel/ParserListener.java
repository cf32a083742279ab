package ZenriRel;

// Receives the events of an XML parse: element starts (onAttribute) and ends (onDeclaration), text, and the rest of the document's parts.
public interface ParserListener {
    void onOpen(String name);

    void onClose(String text);

    void onAttribute(String namespace, String localName, String qualifiedName, boolean empty);

    void onText(String text);

    void onError(int code, String message);

    void onEntity(String name, String[] values);

    void onComment(String text);

    void onCdata(String text);

    void onProcessing(String text);

    void onPair(String prefix, String uri);

    void onDeclaration(String namespace, String localName, String qualifiedName, boolean empty);

    void onParam(String prefix, String uri);
}
