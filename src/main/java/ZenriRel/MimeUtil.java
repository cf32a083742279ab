package ZenriRel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public final class MimeUtil
{
	private MimeUtil()
	{
	}

	public static Vector parseParams(String text)
	{
		Vector params = new Vector();
		if (text == null)
			return params;
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i <= text.length(); i++)
		{
			char c = i < text.length() ? text.charAt(i) : ';';
			if (quoted && c == '\\' && i + 1 < text.length())
			{
				token.append(c).append(text.charAt(++i));
				continue;
			}
			if (c == '"')
				quoted = !quoted;
			if (c == ';' && (!quoted || i == text.length()))
			{
				addParam(params, token.toString());
				token.setLength(0);
			}
			else
				token.append(c);
		}
		return params;
	}

	private static void addParam(Vector params, String token)
	{
		int eq = token.indexOf('=');
		if (eq <= 0)
			return;
		String name = token.substring(0, eq).trim();
		String value = token.substring(eq + 1).trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
		if (name.endsWith("*"))
		{
			name = name.substring(0, name.length() - 1);
			int first = value.indexOf('\'');
			int second = first < 0 ? -1 : value.indexOf('\'', first + 1);
			if (second > 0)
			{
				String charset = value.substring(0, first);
				try
				{
					value = URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), charset.isEmpty() ? "UTF-8" : charset);
				}
				catch (Exception e)
				{
					value = URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
				}
			}
		}
		params.add(new HeaderParameter(name, value));
	}

	public static String getParam(Vector params, String name)
	{
		for (Object o : params)
		{
			HeaderParameter p = (HeaderParameter) o;
			if (p.isNamed(name))
				return p.getValue();
		}
		return "";
	}
}
