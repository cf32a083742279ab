package ZenriRel;

// A header built up while a header block is read: the name ends at the colon, the value may continue on later lines.
public class HeaderValue extends HeaderEntry
{
	private String name = "";
	private final StringBuilder value = new StringBuilder();

	public HeaderValue()
	{
		super("", "");
	}

	public void setName(String line, int end)
	{
		name = line.substring(0, end).trim();
	}

	public void setValue(String text)
	{
		value.setLength(0);
		value.append(text);
	}

	public void appendValue(String text)
	{
		value.append(text);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getValue()
	{
		return value.toString();
	}
}
