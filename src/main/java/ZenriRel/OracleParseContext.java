package ZenriRel;

import java.util.Locale;

// Oracle folds unquoted identifiers to upper case; quoted ones keep their case.
public class OracleParseContext extends ParseContext {
    @Override
    public String identifierOf(SoqlToken token) {
        String name = super.identifierOf(token);
        return token.quoted || token.type == TokenType.String || name == null ? name : name.toUpperCase(Locale.ROOT);
    }
}
