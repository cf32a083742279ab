package ZenriRel;

import java.util.Vector;

// Splits a MIME header block into its fields, joining folded lines; stops at the first empty line.
public final class HeaderParser
{
	private HeaderParser()
	{
	}

	public static void parseInto(Vector headers, String text)
	{
		if (text == null)
			return;
		String[] lines = text.split("\r\n|\n|\r", -1);
		String name = null;
		StringBuilder value = new StringBuilder();
		for (String line : lines)
		{
			if (line.isEmpty())
			{
				if (name != null)
					break;
				continue;
			}
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && name != null)
			{
				value.append(' ').append(line.trim());
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			if (name != null)
				headers.add(new HeaderEntry(name, value.toString()));
			name = line.substring(0, colon).trim();
			value.setLength(0);
			value.append(line.substring(colon + 1).trim());
		}
		if (name != null)
			headers.add(new HeaderEntry(name, value.toString()));
	}
}
