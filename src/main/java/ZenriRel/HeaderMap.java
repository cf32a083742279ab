package ZenriRel;

import java.util.TreeMap;

// Header fields by name; HTTP header names compare case-insensitively.
class HeaderMap extends TreeMap<String, String>
{
	HeaderMap()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
