package ZenriRel;

// One configuration call on a component: a setting name, and the value to set, or none when the setting is read.
public class PropertyAccessor
{
	private final String name;
	private final String value;

	public PropertyAccessor(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public static PropertyAccessor parse(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq < 0)
			return new PropertyAccessor(setting.trim(), null);
		return new PropertyAccessor(setting.substring(0, eq).trim(), setting.substring(eq + 1));
	}

	public boolean is(String settingName)
	{
		return name.equalsIgnoreCase(settingName);
	}

	public boolean isGet()
	{
		return value == null;
	}

	public String stringValue()
	{
		return value;
	}

	public int intValue()
	{
		return Integer.parseInt(value.trim());
	}

	public boolean booleanValue()
	{
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equals("1");
	}
}
