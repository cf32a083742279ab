package ZenriRel;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter
{
	private DateFormatter()
	{
	}

	// The current time in the given SimpleDateFormat pattern.
	public static String format(String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
