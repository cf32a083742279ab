package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// An incremental XML reader: text fed in pieces, each element start, end and text run reported to a TraceListener2 as read.
public class XmlStreamParser {

    private final TraceListener2 listener;
    private final StringBuilder pending = new StringBuilder();
    private final List<String> openNames = new ArrayList<String>();
    private final List<Map<String, String>> namespaces = new ArrayList<Map<String, String>>();
    private boolean strict = true;

    public XmlStreamParser(TraceListener2 listener, Object owner) {
        this.listener = listener;
    }

    public void setStrictMode(boolean strict) {
        this.strict = strict;
    }

    public void reset() {
        pending.setLength(0);
        openNames.clear();
        namespaces.clear();
    }

    public void parse(char[] buffer, int offset, int length) throws ApiException3 {
        pending.append(buffer, offset, length);
        int pos = 0;
        while (pos < pending.length()) {
            if (pending.charAt(pos) != '<') {
                int lt = pending.indexOf("<", pos);
                if (lt < 0) {
                    break;
                }
                listener.onInfo(StringUtils.decodeText(pending.substring(pos, lt)));
                pos = lt;
                continue;
            }
            int end = markupEnd(pos);
            if (end < 0) {
                break;
            }
            markup(pos, end);
            pos = end;
        }
        pending.delete(0, pos);
    }

    private int markupEnd(int start) {
        if (startsWith(start, "<!--")) {
            int close = pending.indexOf("-->", start + 4);
            return close < 0 ? -1 : close + 3;
        }
        if (startsWith(start, "<![CDATA[")) {
            int close = pending.indexOf("]]>", start + 9);
            return close < 0 ? -1 : close + 3;
        }
        if (startsWith(start, "<?")) {
            int close = pending.indexOf("?>", start + 2);
            return close < 0 ? -1 : close + 2;
        }
        char quote = 0;
        for (int i = start + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i + 1;
            }
        }
        return -1;
    }

    private void markup(int start, int end) throws ApiException3 {
        if (startsWith(start, "<![CDATA[")) {
            listener.onInfo(pending.substring(start + 9, end - 3));
        } else if (startsWith(start, "<!") || startsWith(start, "<?")) {
            return;
        } else if (startsWith(start, "</")) {
            closeElement(pending.substring(start + 2, end - 1).trim());
        } else {
            boolean selfClosing = pending.charAt(end - 2) == '/';
            openElement(pending.substring(start + 1, selfClosing ? end - 2 : end - 1), selfClosing);
        }
    }

    private void openElement(String tag, boolean selfClosing) throws ApiException3 {
        int nameEnd = 0;
        while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd))) {
            nameEnd++;
        }
        String qName = tag.substring(0, nameEnd);
        if (qName.isEmpty()) {
            if (strict) {
                throw new ApiException3("XmlStreamParser", "An element without a name was found.");
            }
            return;
        }
        Map<String, String> declared = new HashMap<String, String>();
        readNamespaces(tag.substring(nameEnd), declared);
        namespaces.add(declared);
        openNames.add(qName);
        String uri = namespaceOf(qName);
        listener.onEventEnd(uri, localName(qName), qName, selfClosing);
        if (selfClosing) {
            openNames.remove(openNames.size() - 1);
            namespaces.remove(namespaces.size() - 1);
            listener.onEvent(uri, localName(qName), qName, true);
        }
    }

    private void closeElement(String qName) throws ApiException3 {
        int depth = openNames.lastIndexOf(qName);
        if (depth < 0 || depth != openNames.size() - 1) {
            if (strict) {
                throw new ApiException3("XmlStreamParser", "The end tag </" + qName + "> does not match the open element.");
            }
            if (depth < 0) {
                return;
            }
        }
        while (openNames.size() > depth) {
            String name = openNames.get(openNames.size() - 1);
            String uri = namespaceOf(name);
            openNames.remove(openNames.size() - 1);
            namespaces.remove(namespaces.size() - 1);
            listener.onEvent(uri, localName(name), name, false);
        }
    }

    private static void readNamespaces(String attributes, Map<String, String> declared) {
        int i = 0;
        while (i < attributes.length()) {
            int eq = attributes.indexOf('=', i);
            if (eq < 0) {
                return;
            }
            String name = attributes.substring(i, eq).trim();
            int open = eq + 1;
            while (open < attributes.length() && Character.isWhitespace(attributes.charAt(open))) {
                open++;
            }
            if (open >= attributes.length()) {
                return;
            }
            char quote = attributes.charAt(open);
            int close = attributes.indexOf(quote, open + 1);
            if (close < 0) {
                return;
            }
            if (name.equals("xmlns")) {
                declared.put("", StringUtils.decodeText(attributes.substring(open + 1, close)));
            } else if (name.startsWith("xmlns:")) {
                declared.put(name.substring(6), StringUtils.decodeText(attributes.substring(open + 1, close)));
            }
            i = close + 1;
        }
    }

    private String namespaceOf(String qName) {
        int colon = qName.indexOf(':');
        String prefix = colon < 0 ? "" : qName.substring(0, colon);
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = namespaces.get(i).get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        return "";
    }

    private static String localName(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    private boolean startsWith(int start, String prefix) {
        return pending.length() - start >= prefix.length() && pending.substring(start, start + prefix.length()).equals(prefix);
    }
}
