package ZenriRel;

public class ParseContext {
    public String identifierOf(SoqlToken token) {
        return token.type == TokenType.String || token.quoted ? token.value : token.text;
    }

    public static AbstractElement parseExpression(ResultCursor3 cursor, AbstractSourceObject statement) throws Exception {
        return IdentifierParser.parseExpression(cursor, statement);
    }
}
