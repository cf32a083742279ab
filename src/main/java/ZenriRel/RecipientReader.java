package ZenriRel;

// Reads the recipients of a TO clause one at a time; a recipient runs up to the next ',' or WITH (e.g. john@example.com).
public class RecipientReader
{
    private final ResultCursor3 records;
    private String current;

    public RecipientReader(ResultCursor3 records)
    {
        this.records = records;
    }

    public void advance() throws Exception
    {
        StringBuilder recipient = new StringBuilder();
        SoqlToken next = records.peekRecord();
        while (!next.isEnd() && !next.matches(",") && !next.matches("WITH") && !next.matches(";"))
        {
            SoqlToken token = records.nextRecord();
            recipient.append(token.quoted ? token.value : token.text);
            next = records.peekRecord();
        }
        if (recipient.length() == 0)
            throw records.validationError("Expected a recipient but found '" + next.image + "'.");
        this.current = recipient.toString();
    }

    public String current()
    {
        return current;
    }
}
