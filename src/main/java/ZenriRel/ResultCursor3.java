package ZenriRel;

public class ResultCursor3 {
    private final TokenStream tokens;

    public ResultCursor3(String sql) {
        this.tokens = new TokenStream(sql);
    }

    public ResultCursor3(String sql, CharEscaper escaper) {
        this.tokens = new TokenStream(sql, escaper);
    }

    public SoqlToken nextRecord() throws ParseException {
        return this.tokens.next();
    }

    public SoqlToken peekRecord() throws ParseException {
        return this.tokens.peek();
    }

    public SoqlToken currentRecord() {
        SoqlToken current = this.tokens.current();
        return current == null ? SoqlToken.NONE : current;
    }

    public boolean atEnd() throws ParseException {
        SoqlToken next = this.tokens.peek();
        return next.isEnd() || next.matches(";");
    }

    public void expect(String expected) throws ParseException {
        this.tokens.expect(expected);
    }

    public int getPosition() {
        return this.tokens.getPosition();
    }

    public void setPosition(int position) {
        this.tokens.setPosition(position);
    }

    public String getNextLocator() {
        return this.tokens.getNextLocator();
    }

    public ParseException validationError(String message) {
        return this.tokens.validationError(message);
    }
}
