package ZenriRel;

// The tokens of a SOQL text as SoqlQueryParser reads them: peekRecord takes the next token, nextRecord looks at it without taking it, hasMore is true once the text is used up.
final class SoqlTokenReader
{
    private final TokenStream tokens;

    SoqlTokenReader(String soql)
    {
        this.tokens = new TokenStream(soql);
    }

    public boolean hasMore()
    {
        return !tokens.hasMore();
    }

    public SoqlToken peekRecord() throws ParseException
    {
        return tokens.next();
    }

    public SoqlToken nextRecord() throws ParseException
    {
        return tokens.peek();
    }

    public void setFilter(String keyword) throws ParseException
    {
        tokens.setFilter(keyword);
    }

    public int getBatchSize()
    {
        return tokens.getBatchSize();
    }
}
