/*
 * Parsed source element that keeps one token's text as its value. Executing it does nothing, and
 * clone copies the value through copyFrom.
 */
package ZenriRel;

public class QueryReference extends AbstractSourceObject
{
    private String value;

    public QueryReference(ParseContext parseContext)
    {
        super(parseContext);
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
    }

    public QueryReference(ResultCursor3 resultCursor, ParseContext parseContext)
            throws Exception
    {
        super(parseContext);
        // the first token is skipped; a QUERY keyword may precede the value
        resultCursor.nextRecord();
        // e.g. tokens X QUERY name give "name", and tokens X name also give "name".
        SoqlToken soqltoken = resultCursor.nextRecord();
        if(soqltoken.matches("QUERY"))
            value = resultCursor.nextRecord().text;
        else
            value = soqltoken.text;
    }

    @Override
    public Object clone()
    {
        // Created with a null context; copyFrom then fills in the inherited state and the value.
        QueryReference parsedvalue = new QueryReference(null);
        parsedvalue.copyFrom(this);
        return parsedvalue;
    }

    @Override
    protected void copyFrom(AbstractSourceObject abstractsourceobject)
    {
        super.copyFrom(abstractsourceobject);
        value = ((QueryReference)abstractsourceobject).value;
    }
}
