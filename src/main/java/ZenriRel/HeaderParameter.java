package ZenriRel;

import java.util.Vector;

// A parameter of a header value, such as charset in "text/plain; charset=utf-8".
public class HeaderParameter
{
	private final String name;
	private final String value;

	public HeaderParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public static Vector parse(String headerValue)
	{
		if (headerValue == null)
			return new Vector();
		int semi = headerValue.indexOf(';');
		return MimeUtil.parseParams(semi < 0 ? "" : headerValue.substring(semi + 1));
	}

	public boolean isNamed(String other)
	{
		return name.equalsIgnoreCase(other);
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
