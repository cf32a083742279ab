package ZenriRel;

// A header name/value pair as held in an HPACK table (RFC 7541).
class HeaderField
{
	private final String name;
	private final String value;

	HeaderField(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
