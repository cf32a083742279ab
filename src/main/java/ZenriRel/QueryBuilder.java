package ZenriRel;

public class QueryBuilder {
    public static final QueryBuilder DEFAULT = new QueryBuilder("SQL", "?", "\"", "\"");

    private String dialect;
    private String parameterFormat;
    private String openQuote;
    private String closeQuote;

    public QueryBuilder(String dialect, String parameterFormat, String openQuote, String closeQuote) {
        this.dialect = dialect;
        this.parameterFormat = parameterFormat;
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
    }

    public QueryBuilder copy() {
        return new QueryBuilder(this.dialect, this.parameterFormat, this.openQuote, this.closeQuote);
    }

    public String getDialect() {
        return this.dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getParameterFormat() {
        return this.parameterFormat;
    }

    public String quote(String identifier) {
        return this.openQuote + identifier.replace(this.closeQuote, this.closeQuote + this.closeQuote) + this.closeQuote;
    }

    public String format(Value value) {
        return value == null ? "NULL" : value.format("NULL");
    }
}
