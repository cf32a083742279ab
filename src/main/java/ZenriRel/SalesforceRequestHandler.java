package ZenriRel;

// JSON reader that takes its content as a string.
public class SalesforceRequestHandler extends JsonReader
{
	public SalesforceRequestHandler()
	{
		this(null);
	}

	public SalesforceRequestHandler(QueryCapable p_queryTranslator)
	{
		super(p_queryTranslator);
	}

	public void processInput(String content)
	{		
		// Text must be set before parse, which reads from it.
		setText(content);
		parse();
	}
}
