package ZenriRel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// An incremental XML parser: text is fed in pieces and each complete part of the document is reported to a ParserCallback at once.
public class CoreParser {
    public boolean initializing;
    private final ParserCallback callback;
    private final StringBuilder pending = new StringBuilder();
    private final List<String> openNames = new ArrayList<String>();
    private final List<Map<String, String>> namespaces = new ArrayList<Map<String, String>>();
    private final List<ParamInfo> params = new ArrayList<ParamInfo>();
    private final List<FieldInfo> fields = new ArrayList<FieldInfo>();
    private final Map<String, String> settings = new HashMap<String, String>();
    private final Set<String> keywords = new HashSet<String>();
    private boolean validating;
    private boolean namespaceAware = true;
    private boolean expandEntities = true;
    private boolean ignoreWhitespace;
    private String sourceName = "";
    private String encoding = "";
    private String version = "";
    private String rootName = "";
    private String rootNamespace = "";
    private String status = "";

    public CoreParser(ParserCallback callback, Object context) {
        this.callback = callback;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void setExpandEntities(boolean expandEntities) {
        this.expandEntities = expandEntities;
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    public List<ParamInfo> getParams() {
        return params;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public String getSchemaName() {
        return rootNamespace;
    }

    public String getCatalogName() {
        return rootName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public void addKeyword(String value) {
        keywords.add(value);
    }

    public boolean isKeyword(String value) {
        return keywords.contains(value);
    }

    public String lookupName(String prefix) {
        String key = prefix == null ? "" : prefix;
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = namespaces.get(i).get(key);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    public String resolveAlias(String value) {
        int eq = value.indexOf('=');
        if (eq < 0) {
            return settings.get(value.trim().toLowerCase());
        }
        String name = value.substring(0, eq).trim().toLowerCase();
        settings.put(name, value.substring(eq + 1).trim());
        return settings.get(name);
    }

    public void setPrefix(String path) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ApiException(e, "Could not read the XML file " + path + ": " + e.getMessage());
        }
        reset();
        sourceName = path;
        parseAll(text);
    }

    public void setSourceText(String text) {
        reset();
        parseAll(text);
    }

    private void parseAll(String text) {
        char[] chars = text.toCharArray();
        feed(chars, 0, chars.length);
        finish();
    }

    public void reset() {
        pending.setLength(0);
        openNames.clear();
        namespaces.clear();
        params.clear();
        fields.clear();
        sourceName = "";
        encoding = "";
        version = "";
        rootName = "";
        rootNamespace = "";
        status = "";
    }

    public void feed(char[] buffer, int start, int count) {
        status = "parsing";
        pending.append(buffer, start, count);
        int pos = 0;
        while (pos < pending.length()) {
            if (pending.charAt(pos) != '<') {
                int lt = pending.indexOf("<", pos);
                if (lt < 0) {
                    break;
                }
                text(pending.substring(pos, lt));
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

    public void finish() {
        String rest = pending.toString();
        pending.setLength(0);
        if (rest.trim().length() > 0 && rest.indexOf('<') >= 0) {
            fail(3, "The XML document ended inside markup.");
        }
        if (!rest.isEmpty()) {
            text(rest);
        }
        if (!openNames.isEmpty()) {
            fail(4, "The XML document ended before the element <" + openNames.get(openNames.size() - 1) + "> was closed.");
        }
        status = "done";
    }

    private void fail(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
        throw new ApiException(code, message);
    }

    private int markupEnd(int start) {
        if (startsWith(start, "<!--")) {
            return closeOf(start + 4, "-->");
        }
        if (startsWith(start, "<![CDATA[")) {
            return closeOf(start + 9, "]]>");
        }
        if (startsWith(start, "<?")) {
            return closeOf(start + 2, "?>");
        }
        char quote = 0;
        int brackets = 0;
        for (int i = start + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                brackets++;
            } else if (c == ']') {
                brackets--;
            } else if (c == '>' && brackets <= 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private int closeOf(int from, String close) {
        int i = pending.indexOf(close, from);
        return i < 0 ? -1 : i + close.length();
    }

    private void markup(int start, int end) {
        if (startsWith(start, "<!--")) {
            callback.onComment(pending.substring(start + 4, end - 3));
        } else if (startsWith(start, "<![CDATA[")) {
            callback.onText(pending.substring(start + 9, end - 3));
        } else if (startsWith(start, "<?")) {
            processing(pending.substring(start + 2, end - 2));
        } else if (startsWith(start, "<!")) {
            doctype(pending.substring(start + 2, end - 1));
        } else if (startsWith(start, "</")) {
            closeElement(pending.substring(start + 2, end - 1).trim());
        } else {
            boolean empty = pending.charAt(end - 2) == '/';
            openElement(pending.substring(start + 1, empty ? end - 2 : end - 1), empty);
        }
    }

    private void text(String raw) {
        if (raw.isEmpty()) {
            return;
        }
        if (ignoreWhitespace && raw.trim().isEmpty()) {
            callback.onClose(raw);
            return;
        }
        callback.onText(decode(raw));
    }

    private void processing(String content) {
        if (content.startsWith("xml") && (content.length() == 3 || Character.isWhitespace(content.charAt(3)))) {
            Map<String, String> values = new HashMap<String, String>();
            List<ParamInfo> declared = new ArrayList<ParamInfo>();
            readAttributes(content.substring(3), declared);
            for (ParamInfo p : declared) {
                values.put(p.getName(), p.getDefault());
            }
            version = values.containsKey("version") ? values.get("version") : "";
            encoding = values.containsKey("encoding") ? values.get("encoding") : "";
            return;
        }
        callback.onProcessing(content);
    }

    private void doctype(String content) {
        String body = content.startsWith("DOCTYPE") ? content.substring(7).trim() : content.trim();
        String[] parts = body.isEmpty() ? new String[0] : body.split("\\s+");
        String name = parts.length > 0 ? parts[0] : "";
        String[] values = new String[Math.max(0, parts.length - 1)];
        System.arraycopy(parts, Math.min(1, parts.length), values, 0, values.length);
        callback.onEntity(name, values);
    }

    private void openElement(String tag, boolean empty) {
        int nameEnd = 0;
        while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd))) {
            nameEnd++;
        }
        String qName = tag.substring(0, nameEnd);
        if (qName.isEmpty()) {
            fail(1, "An element without a name was found.");
        }
        List<ParamInfo> attributes = new ArrayList<ParamInfo>();
        readAttributes(tag.substring(nameEnd), attributes);
        Map<String, String> declared = new HashMap<String, String>();
        params.clear();
        fields.clear();
        for (ParamInfo p : attributes) {
            if (p.getType().isEmpty() && p.getName().equals("xmlns")) {
                declared.put("", p.getDefault());
            } else if (p.getType().equals("xmlns")) {
                declared.put(p.getName(), p.getDefault());
            } else {
                params.add(p);
            }
        }
        namespaces.add(declared);
        openNames.add(qName);
        for (Map.Entry<String, String> ns : declared.entrySet()) {
            FieldInfo field = new FieldInfo();
            field.id = qName;
            field.name = ns.getKey();
            field.dataType = ns.getValue();
            fields.add(field);
            if (namespaceAware) {
                callback.onPair(ns.getKey(), ns.getValue());
            }
        }
        String uri = namespaceOf(qName);
        if (openNames.size() == 1) {
            rootName = qName;
            rootNamespace = uri;
        }
        callback.onAttribute(uri, localName(qName), qName, empty);
        if (empty) {
            endElement(qName, true);
        }
    }

    private void closeElement(String qName) {
        if (openNames.isEmpty() || !openNames.get(openNames.size() - 1).equals(qName)) {
            fail(2, "The end tag </" + qName + "> does not match the open element.");
        }
        endElement(qName, false);
    }

    private void endElement(String qName, boolean empty) {
        String uri = namespaceOf(qName);
        Map<String, String> declared = namespaces.get(namespaces.size() - 1);
        callback.onDeclaration(uri, localName(qName), qName, empty);
        openNames.remove(openNames.size() - 1);
        namespaces.remove(namespaces.size() - 1);
        if (namespaceAware) {
            for (Map.Entry<String, String> ns : declared.entrySet()) {
                callback.onParam(ns.getKey(), ns.getValue());
            }
        }
    }

    private void readAttributes(String text, List<ParamInfo> into) {
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                return;
            }
            String name = text.substring(i, eq).trim();
            int open = eq + 1;
            while (open < text.length() && Character.isWhitespace(text.charAt(open))) {
                open++;
            }
            if (open >= text.length()) {
                return;
            }
            char quote = text.charAt(open);
            int close = text.indexOf(quote, open + 1);
            if (close < 0 || (quote != '"' && quote != '\'')) {
                return;
            }
            int colon = name.indexOf(':');
            String prefix = colon < 0 ? "" : name.substring(0, colon);
            into.add(new ParamInfo(name.substring(colon + 1), prefix, decode(text.substring(open + 1, close))));
            i = close + 1;
        }
    }

    private String namespaceOf(String qName) {
        int colon = qName.indexOf(':');
        String uri = lookupName(colon < 0 ? "" : qName.substring(0, colon));
        return uri == null ? "" : uri;
    }

    private static String localName(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    private boolean startsWith(int start, String prefix) {
        return pending.length() - start >= prefix.length() && pending.substring(start, start + prefix.length()).equals(prefix);
    }

    private String decode(String text) {
        if (!expandEntities || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            String value = semi < 0 ? null : entityValue(text.substring(i + 1, semi));
            if (value == null) {
                if (semi > 0 && text.substring(i + 1, semi).matches("[A-Za-z_][\\w.-]*")) {
                    callback.onOpen(text.substring(i + 1, semi));
                }
                sb.append(c);
                i++;
            } else {
                sb.append(value);
                i = semi + 1;
            }
        }
        return sb.toString();
    }

    private static String entityValue(String entity) {
        switch (entity) {
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
            default:
                break;
        }
        try {
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
