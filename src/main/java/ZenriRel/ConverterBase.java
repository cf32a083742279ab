package ZenriRel;

// The naming settings of a SQL converter: default catalog and schema, identifier quote and case handling.
public abstract class ConverterBase
{
    protected String catalog = "";
    protected String schema = "";
    protected String quote = "";
    protected boolean quoteIdentifiers;
    protected boolean preserveCase = true;

    public void setCatalog(String catalog)
    {
        this.catalog = catalog == null ? "" : catalog;
    }

    public void setSchema(String schema)
    {
        this.schema = schema == null ? "" : schema;
    }

    public void setQuote(String quote)
    {
        this.quote = quote == null ? "" : quote;
    }

    public void setQuoteIdentifiers(boolean quoteIdentifiers)
    {
        this.quoteIdentifiers = quoteIdentifiers;
    }

    public void setPreserveCase(boolean preserveCase)
    {
        this.preserveCase = preserveCase;
    }

    protected String identifier(String name)
    {
        if (name == null)
            return null;
        String result = preserveCase ? name : name.toUpperCase();
        if (quoteIdentifiers && quote.length() > 0)
        {
            String close = "[".equals(quote) ? "]" : quote;
            result = quote + result + close;
        }
        return result;
    }
}
