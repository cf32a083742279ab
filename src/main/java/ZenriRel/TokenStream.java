package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public class TokenStream {
    private static int counter = 0;

    private final CharEscaper escaper;
    private final String cursorId;
    private String query;
    private int position;
    private SoqlToken current;
    private boolean closed;

    public TokenStream(String query) {
        this(query, CharEscaper.DEFAULT);
    }

    public TokenStream(String query, CharEscaper escaper) {
        this.escaper = escaper == null ? CharEscaper.DEFAULT : escaper;
        this.cursorId = "cursor" + nextId();
        this.setQuery(query);
    }

    private static synchronized int nextId() {
        return ++counter;
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
        this.position = 0;
        this.current = null;
        this.closed = false;
    }

    public String getNextLocator() {
        return this.query;
    }

    public String getCursorId() {
        return this.cursorId;
    }

    public boolean hasMore() {
        return !this.closed && this.skipBlanks(this.position) < this.query.length();
    }

    public SoqlToken next() throws ParseException {
        SoqlToken token = this.read(this.position);
        if (!token.isEnd()) {
            this.position = token.position + token.image.length();
        }
        this.current = token;
        return token;
    }

    public SoqlToken[] next(int max) throws ParseException {
        List<SoqlToken> tokens = new ArrayList<>();
        while (tokens.size() < max && this.hasMore()) {
            tokens.add(this.next());
        }
        return tokens.toArray(new SoqlToken[0]);
    }

    public SoqlToken peek() throws ParseException {
        return this.read(this.position);
    }

    public SoqlToken first() throws ParseException {
        return this.read(0);
    }

    public SoqlToken current() {
        return this.current;
    }

    public void expect(String expected) throws ParseException {
        SoqlToken token = this.peek();
        if (!token.matches(expected)) {
            throw this.validationError("Expected '" + expected + "' but found '" + (token.isEnd() ? "end of statement" : token.image) + "'.");
        }
        this.next();
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(position, this.query.length()));
        this.current = null;
    }

    public int getOffset() {
        return this.skipBlanks(this.position);
    }

    public ParseException validationError(String message) {
        return new ParseException("sql:parse", message + " (at position " + this.getOffset() + ")");
    }

    public void close() {
        this.closed = true;
    }

    public static String formatQuery(Value expression, QueryBuilder queryBuilder) {
        return (queryBuilder == null ? QueryBuilder.DEFAULT : queryBuilder).format(expression);
    }

    private int skipBlanks(int pos) {
        String s = this.query;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (s.startsWith("--", pos)) {
                int end = s.indexOf('\n', pos);
                pos = end < 0 ? s.length() : end + 1;
            } else if (s.startsWith("/*", pos)) {
                int end = s.indexOf("*/", pos + 2);
                pos = end < 0 ? s.length() : end + 2;
            } else {
                break;
            }
        }
        return pos;
    }

    private SoqlToken read(int from) throws ParseException {
        int start = this.skipBlanks(from);
        String s = this.query;
        if (this.closed || start >= s.length()) {
            return new SoqlToken(TokenType.End, "", "", "", false, s.length());
        }
        char c = s.charAt(start);
        for (String prefix : this.escaper.getLookupPrefixes()) {
            if (s.regionMatches(true, start, prefix, 0, prefix.length()) && start + prefix.length() < s.length() && s.charAt(start + prefix.length()) == '\'') {
                return this.quoted(start, start + prefix.length(), '\'', TokenType.String);
            }
        }
        if (c == '\'') {
            return this.quoted(start, start, '\'', TokenType.String);
        }
        if (c == '"' || c == '`') {
            return this.quoted(start, start, c, TokenType.Identifier);
        }
        if (c == '[') {
            int end = s.indexOf(']', start);
            if (end < 0) {
                this.position = start;
                throw this.validationError("Unterminated identifier");
            }
            String name = s.substring(start + 1, end);
            return new SoqlToken(TokenType.Identifier, name, s.substring(start, end + 1), name, true, start);
        }
        if (c == '(' || c == ')') {
            String t = String.valueOf(c);
            return new SoqlToken(c == '(' ? TokenType.Open : TokenType.Close, t, t, t, false, start);
        }
        if (c == ',') {
            return new SoqlToken(TokenType.Comma, ",", ",", ",", false, start);
        }
        if (c == '.' && !(start + 1 < s.length() && Character.isDigit(s.charAt(start + 1)))) {
            return new SoqlToken(TokenType.Dot, ".", ".", ".", false, start);
        }
        if (c == ';') {
            return new SoqlToken(TokenType.Operator, ";", ";", ";", false, start);
        }
        for (String prefix : this.escaper.getReservedPrefixes()) {
            if (s.startsWith(prefix, start)) {
                int end = start + prefix.length();
                while (end < s.length() && isWordChar(s.charAt(end))) {
                    end++;
                }
                String t = s.substring(start, end);
                return new SoqlToken(TokenType.Parameter, t, t, t, false, start);
            }
        }
        if (Character.isDigit(c) || c == '.') {
            int end = start;
            boolean dot = false;
            while (end < s.length() && (Character.isDigit(s.charAt(end)) || (s.charAt(end) == '.' && !dot))) {
                dot |= s.charAt(end) == '.';
                end++;
            }
            if (end < s.length() && (s.charAt(end) == 'e' || s.charAt(end) == 'E')) {
                int exp = end + 1;
                if (exp < s.length() && (s.charAt(exp) == '+' || s.charAt(exp) == '-')) {
                    exp++;
                }
                if (exp < s.length() && Character.isDigit(s.charAt(exp))) {
                    end = exp;
                    while (end < s.length() && Character.isDigit(s.charAt(end))) {
                        end++;
                    }
                }
            }
            String t = s.substring(start, end);
            return new SoqlToken(TokenType.Number, t, t, t, false, start);
        }
        if (isWordChar(c)) {
            int end = start;
            while (end < s.length() && isWordChar(s.charAt(end))) {
                end++;
            }
            String t = s.substring(start, end);
            return new SoqlToken(SoqlToken.isReserved(t) ? TokenType.Keyword : TokenType.Identifier, t, t, t, false, start);
        }
        String ops = this.escaper.getOperatorChars();
        if (ops.indexOf(c) >= 0) {
            int end = start + 1;
            String two = end < s.length() ? s.substring(start, end + 1) : "";
            if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||") || two.equals("==")) {
                end++;
            }
            String t = s.substring(start, end);
            return new SoqlToken(TokenType.Operator, t, t, t, false, start);
        }
        this.position = start;
        throw this.validationError("Unexpected character '" + c + "'.");
    }

    private SoqlToken quoted(int start, int quoteAt, char quote, TokenType type) throws ParseException {
        String s = this.query;
        char[] escapes = this.escaper.getUnescapeChars();
        StringBuilder value = new StringBuilder();
        int i = quoteAt + 1;
        while (true) {
            if (i >= s.length()) {
                this.position = start;
                throw this.validationError("Unterminated quoted text");
            }
            char ch = s.charAt(i);
            if (ch == quote) {
                if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
                    value.append(quote);
                    i += 2;
                    continue;
                }
                break;
            }
            if (type == TokenType.String && contains(escapes, ch) && i + 1 < s.length()) {
                value.append(s.charAt(i + 1));
                i += 2;
                continue;
            }
            value.append(ch);
            i++;
        }
        String image = s.substring(start, i + 1);
        String text = type == TokenType.String ? image : value.toString();
        return new SoqlToken(type, text, image, value.toString(), type == TokenType.Identifier, start);
    }

    private static boolean contains(char[] chars, char c) {
        for (char x : chars) {
            if (x == c) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
