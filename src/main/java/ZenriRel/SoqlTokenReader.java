package ZenriRel;

// The tokens of a SOQL text as SoqlQueryParser reads them: nextRecord takes the next token, peekRecord looks at it without taking it, atEnd is true once the text is used up.
final class SoqlTokenReader
{
    private final TokenStream tokens;

    SoqlTokenReader(String soql)
    {
        this.tokens = new TokenStream(soql);
    }

    public boolean atEnd()
    {
        return !tokens.hasMore();
    }

    public SoqlToken nextRecord() throws ParseException
    {
        return tokens.next();
    }

    public SoqlToken peekRecord() throws ParseException
    {
        return tokens.peek();
    }

    public void expect(String keyword) throws ParseException
    {
        tokens.expect(keyword);
    }

    public int getPosition()
    {
        return tokens.getPosition();
    }
}
