package ZenriRel;

import java.util.HashSet;
import java.util.Set;

// Reads JSON text and reports it to a parse handler: each member is an element named by its key (array items repeat the key), scalar values are its text.
public class TextParser {
    private final ParseHandler handler;
    private boolean lenient;
    private boolean validating;
    private String text;
    private int pos;

    public TextParser(ParseHandler handler, Object owner) {
        this.handler = handler;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void parse(String text) throws ApiException {
        this.text = text == null ? "" : text;
        this.pos = 0;
        handler.startDocument();
        try {
            skip();
            if (pos < this.text.length()) {
                value("json");
            }
            skip();
            if (pos < this.text.length()) {
                fail("Unexpected text after the JSON value at offset " + pos + ".");
            }
        } catch (ApiException e) {
            if (!lenient) {
                throw e;
            }
            handler.error(e.getErrorCode(), e.getMessage());
        }
        handler.endDocument();
    }

    private void value(String name) {
        if (pos >= text.length()) {
            fail("Unexpected end of the JSON text.");
        }
        char ch = text.charAt(pos);
        if (ch == '[') {
            pos++;
            skip();
            if (peek() == ']') {
                pos++;
                return;
            }
            while (true) {
                skip();
                value(name);
                skip();
                if (peek() == ',') {
                    pos++;
                } else if (peek() == ']') {
                    pos++;
                    return;
                } else {
                    fail("Expected ',' or ']' at offset " + pos + ".");
                }
            }
        }
        handler.startElement(name);
        if (ch == '{') {
            pos++;
            Set<String> names = new HashSet<String>();
            skip();
            if (peek() == '}') {
                pos++;
            } else {
                while (true) {
                    skip();
                    if (peek() != '"') {
                        fail("Expected a member name at offset " + pos + ".");
                    }
                    String key = string();
                    if (validating && !names.add(key)) {
                        fail("Duplicate member \"" + key + "\".");
                    }
                    skip();
                    if (peek() != ':') {
                        fail("Expected ':' at offset " + pos + ".");
                    }
                    pos++;
                    skip();
                    value(key);
                    skip();
                    if (peek() == ',') {
                        pos++;
                    } else if (peek() == '}') {
                        pos++;
                        break;
                    } else {
                        fail("Expected ',' or '}' at offset " + pos + ".");
                    }
                }
            }
        } else if (ch == '"') {
            handler.characters(string());
        } else {
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            if (start == pos) {
                fail("Expected a value at offset " + pos + ".");
            }
            handler.characters(text.substring(start, pos));
        }
        handler.endElement(name);
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length() && text.charAt(pos) != '"') {
            char ch = text.charAt(pos++);
            if (ch == '\\' && pos < text.length()) {
                char esc = text.charAt(pos++);
                switch (esc) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            fail("Bad escape at offset " + pos + ".");
                        }
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: out.append(esc);
                }
            } else {
                out.append(ch);
            }
        }
        if (pos >= text.length()) {
            fail("Unterminated string.");
        }
        pos++;
        return out.toString();
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private void fail(String message) {
        throw new ApiException(1032, message);
    }
}
