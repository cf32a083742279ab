package ZenriRel;

public class Token {
    public final TokenType type;
    public final String text;
    public final String image;
    public final boolean quoted;
    public final int position;

    public Token(TokenType type, String text, String image, boolean quoted, int position) {
        this.type = type;
        this.text = text;
        this.image = image;
        this.quoted = quoted;
        this.position = position;
    }

    public boolean matches(String s) {
        return !this.quoted && this.type != TokenType.String && this.text != null && this.text.equalsIgnoreCase(s);
    }

    public boolean is(String s) {
        return this.matches(s);
    }

    @Override
    public String toString() {
        return this.image;
    }
}
