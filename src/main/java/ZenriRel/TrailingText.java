/*
 * Parsed source element that keeps the trimmed text left after the cursor's position; executing it
 * does nothing.
 */
package ZenriRel;

public class TrailingText extends AbstractSourceObject
{

    public TrailingText(ParseContext parseContext)
    {
        super(parseContext);
    }

    public TrailingText(ResultCursor3 resultCursor, ParseContext parseContext)
            throws Exception
    {
        super(parseContext);
        String s = resultCursor.getNextLocator();
        // Takes the rest after the current position; e.g. "ab cd" at position 2 gives " cd",
        // stored as "cd".
        s = s.substring(resultCursor.getPosition());
        text = s.trim();
        // The cursor advances by the untrimmed length, so it ends at the end of the string.
        resultCursor.setPosition(resultCursor.getPosition() + s.length());
    }

    @Override
    public void execute(Visitor visitor)
            throws Exception
    {
    }

    @Override
    public Object clone()
    {
        TrailingText trailingtext = new TrailingText(null);
        trailingtext.copyFrom(this);
        return trailingtext;
    }

    @Override
    protected void copyFrom(AbstractSourceObject abstractsourceobject)
    {
        super.copyFrom(abstractsourceobject);
        text = ((TrailingText)abstractsourceobject).text;
    }

    public String getText()
    {
        return text;
    }

    private String text;
}
