package ZenriRel;

import java.util.Vector;

public final class HeaderUtil
{
	private HeaderUtil()
	{
	}

	public static String getHeader(Vector headers, String name)
	{
		for (Object o : headers)
		{
			HeaderEntry header = (HeaderEntry) o;
			if (header.getName().equalsIgnoreCase(name))
				return header.getValue();
		}
		return "";
	}
}
