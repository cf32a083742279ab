package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Collects the text of the named elements of an XML response, in the order they appear.
class ResponseFields implements ExecutableStep, TraceListener2 {
    private final String[] names;
    private final HashMap<String, List<String>> values = new HashMap<String, List<String>>();
    private final StringBuilder textBuffer = new StringBuilder();
    private final XmlStreamParser parser;

    public ResponseFields(String[] names) {
        this.names = names;
        this.parser = new XmlStreamParser(this, this);
        this.parser.setStrictMode(false);
    }

    public String getValue(String name) {
        List<String> found = values.get(name);
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    public List<String> getValues(String name) {
        List<String> found = values.get(name);
        return found == null ? new ArrayList<String>() : found;
    }

    @Override
    public void reset() {
        parser.reset();
        parser.setStrictMode(false);
        textBuffer.setLength(0);
        values.clear();
    }

    @Override
    public void characters(char[] chars, int start, int length) throws Exception {
        parser.parse(chars, start, length);
    }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void onInfo(String text) {
        textBuffer.append(text);
    }

    @Override
    public void onEventEnd(String uri, String localName, String qName, boolean selfClosing) {
        textBuffer.setLength(0);
    }

    @Override
    public void onEvent(String uri, String localName, String qName, boolean selfClosing) {
        for (String name : names) {
            if (name.equals(localName)) {
                values.computeIfAbsent(name, k -> new ArrayList<String>()).add(textBuffer.toString());
            }
        }
        textBuffer.setLength(0);
    }

    @Override
    public void onWarning(String text) {
    }

    @Override
    public void onDebug(String text) {
    }

    @Override
    public void onIndexed(int indexLevel, String indexLabel) {
    }

    @Override
    public void onArray(String arrayName, String[] messages) {
    }

    @Override
    public void onError(String text) {
    }

    @Override
    public void onTrace(String text) {
    }

    @Override
    public void onFatal(String crashText) {
    }

    @Override
    public void onPair(String nameText, String valueText) {
    }

    @Override
    public void onPairEnd(String nameText, String valueText) {
    }
}
