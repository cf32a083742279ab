package ZenriRel;

// One element of a JSON document: its element name and its JSON text, with its children and members read from that text.
public class JsonArray
{
	private final String name;
	private final String xText;

	public JsonArray(String name, String xText)
	{
		this.name = name;
		this.xText = xText;
	}

	public JsonArray()
	{
		this("json", "[]");
	}

	private JsonReader tree()
	{
		JsonReader reader = new JsonReader(xText);
		reader.setJsonMode(true);
		return reader;
	}

	public int size()
	{
		return tree().getChildCount();
	}

	public JsonArray item(int index)
	{
		JsonReader reader = tree();
		return new JsonArray(reader.getChildName(index), reader.getChildValue(index));
	}

	public JsonArray field(String name)
	{
		JsonReader reader = tree();
		reader.moveTo("/json/" + name);
		String text = reader.getText();
		return new JsonArray(name, text == null ? "null" : text);
	}

	public String getValue()
	{
		return tree().getNodeType() == JsonReader.STRING ? StringUtils.cleanValue(xText.trim(), true) : xText.trim();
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
