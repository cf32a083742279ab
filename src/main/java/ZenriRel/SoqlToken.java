package ZenriRel;

import java.util.Set;

public class SoqlToken extends Token {
    private static final Set<String> KEYWORDS = Set.of(
        "SELECT", "FROM", "WHERE", "GROUP", "BY", "ORDER", "HAVING", "LIMIT", "OFFSET", "TOP", "DISTINCT", "ALL",
        "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "UNION", "EXCEPT", "INTERSECT",
        "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "EXISTS", "CASE", "WHEN", "THEN", "ELSE", "END",
        "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "MERGE", "USING", "MATCHED", "EXEC", "EXECUTE", "CALL",
        "CREATE", "DROP", "TABLE", "VIEW", "SCHEMA", "IF", "TRUNCATE", "PIVOT", "UNPIVOT", "FOR", "ASC", "DESC",
        "TRUE", "FALSE", "UPSERT", "WITH", "LOCAL", "DERIVED", "TEMPORARY");

    public static final SoqlToken NONE = new SoqlToken(TokenType.End, "", "", "", false, -1);
    public static final SoqlToken LEFT_PAREN = new SoqlToken(TokenType.Open, "(", "(", "(", false, -1);
    public static final SoqlToken RIGHT_PAREN = new SoqlToken(TokenType.Close, ")", ")", ")", false, -1);
    public static final SoqlToken OPEN_PAREN = LEFT_PAREN;
    public static final SoqlToken CLOSE_PAREN = RIGHT_PAREN;
    public static final SoqlToken SELECT = new SoqlToken(TokenType.Keyword, "SELECT", "SELECT", "SELECT", false, -1);

    public final String value;

    public SoqlToken(TokenType type, String text, String image, String value, boolean quoted, int position) {
        super(type, text, image, quoted, position);
        this.value = value;
    }

    public static boolean isReserved(String word) {
        return word != null && KEYWORDS.contains(word.toUpperCase());
    }

    public boolean isKeyword(String keyword) {
        return this.type == TokenType.Keyword && this.text.equalsIgnoreCase(keyword);
    }

    public boolean matchesKeyword(String keyword) {
        return (this.type == TokenType.Keyword || this.type == TokenType.Identifier) && this.matches(keyword);
    }

    public boolean isText(String s) {
        return this.text != null && this.text.equals(s);
    }

    public boolean isEnd() {
        return this.type == TokenType.End;
    }
}
