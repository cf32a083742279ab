package ZenriRel;

import java.io.File;

public final class FileNameUtil
{
	private FileNameUtil()
	{
	}

	// Joins a directory and a name; an empty directory leaves the name as is.
	public static String combine(String dir, String name)
	{
		if (dir == null || dir.isEmpty())
			return name;
		if (dir.endsWith("/") || dir.endsWith("\\"))
			return dir + name;
		return dir + File.separator + name;
	}
}
