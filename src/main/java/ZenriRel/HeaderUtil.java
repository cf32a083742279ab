package ZenriRel;

import java.util.Vector;

public final class HeaderUtil
{
	private HeaderUtil()
	{
	}

	// Value of the first header of that name (any case), or "" when there is none.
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
