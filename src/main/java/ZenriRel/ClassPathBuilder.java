/*
 * Turns slash- or backslash-separated paths into dotted names, changing dots, colons and hyphens
 * in each segment to underscores. toString returns the contents of the protected buffer.
 */
package ZenriRel;

import java.util.Vector;

public abstract class ClassPathBuilder {
	protected StringBuffer buffer;

	@Override
	public String toString() {
		return this.buffer.toString();
	}

	protected static String sanitizeSegment(String segment) {
		String tmp = Strings.replace(segment, ".", "_");

		tmp = Strings.replace(tmp, ":", "_");

		tmp = Strings.replace(tmp, "-", "_");

		return tmp;
	}

	public static String normalizePath(String path) {
		return resolvePath(path, false);
	}

	public static String resolvePath(String path, boolean startAtRssbus) {
		path = Strings.replace(path, "/", "\\");

		String[] tokens = Strings.split(path, true, "\\");

		Vector tmp = new Vector();

		if (startAtRssbus)
			tmp.add("rssbus");
		else {
			tmp.add("rssbus");
		}

		// The last token is never visited, so the file part is dropped. '..' removes the previous
		// entry, even the leading rssbus one, and '~' is skipped. For example, a/b.c/x.rsb gives
		// rssbus.a.b_c.
		for (int i = 0; i < tokens.length - 1; i++)
			if (tokens[i].equals("..")) {
				if (tmp.size() > 0)
					tmp.setSize(tmp.size() - 1);
			}
			else if (!tokens[i].equals("~")) {
				tmp.add(sanitizeSegment(tokens[i]));
			}
		return Strings.join(".", (String[])(String[])tmp.toArray(new String[tmp.size()]));
	}

	public static String getClassNameFromFile(String fileName)
	throws ApiException3
	{
		fileName = Strings.replace(fileName, "/", "\\");
		String[] nodes = Strings.split(fileName, true, "\\");
		if (nodes.length > 0) {
			// Only the last node is kept, so dir/my-page.rsb gives my_page_rsb.
			return sanitizeSegment(nodes[(nodes.length - 1)]);
		}
		throw new ApiException3("", "Cannot get class name from filename: " + fileName);
	}
}
