package ZenriRel;

/**
 * Public facing token source class, internally utilizing a TokenStream.
 *
 */
public final class IdentifierSource implements TokenSource
{
    /**
     * The actual lower level implementation class.
     */
    private final TokenStream source;

    /**
     * Token that was current before the last nextRecord call; setPosition does not change it.
     */
    private SoqlToken previous;

    /**
     * Construct a new token source for the given source.
     * @param source the SQL source.
     */
    public IdentifierSource(String source)
    {
        this.source = new TokenStream(source);
    }

    /**
     * Construct a new token source for the given source and associated
     * escaper.
     *
     * @param source the SQL source.
     * @param escaper the escaper.
     */
    public IdentifierSource(String source, CharEscaper escaper)
    {
        this.source = new TokenStream(source, escaper);
    }

    /**
     * Check for more tokens.
     */
    public boolean hasMore()
    {
        return source.hasMore();
    }

    /**
     * Returns the next token in the stream.
     */
    public SoqlToken nextRecord() throws Exception
    {
        // Saved before advancing, so lookBehind gives the token just before the one returned.
        previous = source.current();
        SoqlToken token = source.next();
        // The end token is never returned here; reaching it is a validation error.
        if (token.isEnd())
        {
            throw source.validationError("Unexpected end of the statement.");
        }
        return token;
    }

    public SoqlToken lookBehind()
    {
        // NONE is returned before the first nextRecord call, so callers need no null check.
        return previous == null ? SoqlToken.NONE : previous;
    }

    /**
     * Returns next n (max) tokens from the token source.
     * @param fetchSize max number of tokens to return.
     * @return array of tokens
     */
    public SoqlToken[] nextBatch(int fetchSize) throws Exception
    {
        // Unlike nextRecord, this neither updates lookBehind nor checks for the end.
        return source.next(fetchSize);
    }

    /**
     * Peeks at the next token in the stream.
     */
    public SoqlToken peekRecord() throws Exception
    {
        return source.peek();
    }

    /**
     * Retrieves the first token of the SQL.
     */
    public SoqlToken firstRecord() throws Exception
    {
        return source.first();
    }

    /**
     * Returns an exception for the position in the text stream were a validation error occured.
     * @param errDet the error details.
     * @return the validation exception.
     */
    public Exception validationError(String errDet) throws Exception
    {
        // The exception is returned, not thrown; the caller throws it.
        return source.validationError(errDet);
    }

    /**
     * Sets the source query.
     * @param query new query.
     */
    public void setQuery(String query)  throws Exception
    {
        source.setQuery(query);
    }

    /**
     * Takes the expected token, or fails.
     * @param expected the expected token.
     */
    public void expect(String expected) throws Exception
    {
        source.expect(expected);
    }

    /**
     * Returns the position in the statement.
     */
    public int getPosition() throws Exception
    {
        return source.getPosition();
    }

	public int getOffset() throws Exception {
		return source.getOffset();
	}

    /**
     * Sets the position in the statement.
     * @param position new position.
     */
    public void setPosition(int position)
    {
        source.setPosition(position);
    }

    /**
     * Returns the current token in the stream.
     */
    public SoqlToken currentRecord()

    {
        return source.current();
    }

    /**
     * Returns unique cookie / id for the current batch.
     */
    public String getCursorId()
    {
        return source.getCursorId();
    }

    /**
     * Returns the next locator.
     */
    public String getNextLocator()
    {
        return source.getNextLocator();
    }

    /**
     * Closes the underlying token stream.
     */
    public void close() throws Exception
    {
        source.close();
    }

    /**
     * Formats the given expression for the given QueryBuilder.
     * @param expression the expression.
     * @param queryBuilder context query builder.
     * @return formatted expression.
     */
    public static String formatQuery(Value expression,  QueryBuilder queryBuilder)
    {
        return TokenStream.formatQuery(expression, queryBuilder);
    }

}
