package ZenriRel;

// A namespace declaration "prefix:uri"; the prefix ends at the first colon.
public class Namespace {
    public final String prefix;
    public final String uri;

    public Namespace(String declaration) {
        int colon = declaration == null ? -1 : declaration.indexOf(':');
        if (colon <= 0 || colon == declaration.length() - 1) {
            throw new ParseException("rsb:namespace", "Invalid namespace: " + declaration);
        }
        this.prefix = declaration.substring(0, colon).trim();
        this.uri = declaration.substring(colon + 1).trim();
    }
}
