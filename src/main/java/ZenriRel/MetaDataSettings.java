package ZenriRel;

// How JDBC metadata name patterns are read: the string that escapes the wildcards '%' and '_'.
public class MetaDataSettings {
    private final String searchStringEscape;

    public MetaDataSettings(String searchStringEscape) {
        this.searchStringEscape = searchStringEscape == null || searchStringEscape.isEmpty() ? "\\" : searchStringEscape;
    }

    public String getSearchStringEscape() {
        return searchStringEscape;
    }
}
