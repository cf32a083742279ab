package ZenriRel;

import java.io.File;

public final class FileNameUtil
{
	private FileNameUtil()
	{
	}

	public static String combine(String dir, String name)
	{
		if (dir == null || dir.isEmpty())
			return name;
		if (dir.endsWith("/") || dir.endsWith("\\"))
			return dir + name;
		return dir + File.separator + name;
	}
}
