package ZenriRel;

// Runs a SELECT given as text through the connection's query pipeline; text that is not a SELECT gives an empty cursor.
public class SfQueryClient
{
    private final BindOptions options;

    public SfQueryClient(BindOptions options)
    {
        this.options = options;
    }

    public QueryCursor d(SqlIdentifier sql) throws Exception
    {
        String text = sql.getValue() == null ? "" : sql.getValue().trim();
        if (!text.regionMatches(true, 0, "SELECT", 0, 6) || text.length() == 6 || !Character.isWhitespace(text.charAt(6)))
        {
            return new QueryCursor(null);
        }
        RequestInfo request = new RequestInfo(SelectQuery.parse(text), 1);
        return new QueryCursor(options.getProcessor().executeQuery(new CacheAware(options, request), new ElementList(), 0));
    }
}
