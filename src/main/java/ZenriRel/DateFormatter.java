package ZenriRel;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter
{
	private DateFormatter()
	{
	}

	public static String format(String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
