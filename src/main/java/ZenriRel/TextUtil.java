package ZenriRel;

import java.net.IDN;

// Text helpers of the network clients: emptiness, trimming, numbers, splitting, bytes and host names.
final class TextUtil
{
	private TextUtil()
	{
	}

	static boolean isEmpty(String value)
	{
		return StringUtil2.isEmpty(value);
	}

	static String trimToEmpty(String value)
	{
		return value == null ? "" : value.trim();
	}

	static String trimChars(String value, char[] chars)
	{
		return StringUtil2.trimChars(value, chars);
	}

	static int toInt(String value)
	{
		return Integer.parseInt(value.trim());
	}

	static long toLong(String value)
	{
		return Long.parseLong(value.trim());
	}

	static String[] split(String value, String delimiter, boolean trim, boolean keepEmpty)
	{
		return StringUtil2.split(value, delimiter, trim, !keepEmpty);
	}

	static byte[] toBytes(String value)
	{
		return StringUtil2.toBytes(value);
	}

	static boolean isAscii(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			if (value.charAt(i) > 127)
			{
				return false;
			}
		}
		return true;
	}

	static String toAsciiHost(String host)
	{
		try
		{
			return IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
		}
		catch (IllegalArgumentException e)
		{
			throw new ApiException(225, "Invalid domain name <" + host + ">: " + e.getMessage());
		}
	}

	static String toPropertyName(String name)
	{
		return Strings.toIdentifier(name);
	}
}
