package ZenriRel;

// One configuration request: "Name" reads a setting, "Name=Value" writes it; "[n]" in the name gives an index.
public class OptionReader
{
	private final String propertyName;
	private final String value;
	private final boolean get;
	private int index = -1;

	public OptionReader(String setting)
	{
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq);
		this.get = eq < 0;
		this.value = eq < 0 ? "" : setting.substring(eq + 1);
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			int close = c == '[' ? name.indexOf(']', i) : -1;
			if (close > i)
			{
				try
				{
					index = Integer.parseInt(name.substring(i + 1, close).trim());
				}
				catch (NumberFormatException e)
				{
					throw new ApiException(201, "Invalid index in \"" + name + "\".");
				}
				i = close;
			}
			else
				plain.append(c);
		}
		this.propertyName = plain.toString().trim();
	}

	public boolean matches(String name)
	{
		return propertyName.equalsIgnoreCase(name);
	}

	public boolean isGet()
	{
		return get;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public int getIndex()
	{
		return index;
	}

	public String getValue()
	{
		return value;
	}

	public String getString()
	{
		return value;
	}

	public boolean getBoolean()
	{
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1"))
			return true;
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0") || v.isEmpty())
			return false;
		throw new ApiException(201, "Invalid boolean value \"" + value + "\" for \"" + propertyName + "\".");
	}

	public int getInt()
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ApiException(201, "Invalid integer value \"" + value + "\" for \"" + propertyName + "\".");
		}
	}

	public long getLong()
	{
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ApiException(201, "Invalid long value \"" + value + "\" for \"" + propertyName + "\".");
		}
	}
}
