package ZenriRel;

// One child element of a JSON document: its element name and its JSON text.
public class JsonArray
{
	private final String name;
	private final String xText;

	public JsonArray(String name, String xText)
	{
		this.name = name;
		this.xText = xText;
	}

	public String getName()
	{
		return name;
	}

	public String getXText()
	{
		return xText;
	}
}
