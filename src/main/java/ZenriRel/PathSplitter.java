package ZenriRel;

// Walks the pieces of a text between any of the given delimiter characters, optionally passing over empty pieces.
public class PathSplitter
{
	private String text = "";
	private String delimiters = "";
	private int position;
	private boolean skipEmpty;
	private String pending;

	public void init(String text, String delimiters)
	{
		this.text = text == null ? "" : text;
		this.delimiters = delimiters;
		this.position = 0;
		this.pending = null;
	}

	public void setSkipEmpty(boolean skipEmpty)
	{
		this.skipEmpty = skipEmpty;
	}

	public boolean hasNext()
	{
		while (pending == null && position <= text.length())
		{
			int end = position;
			while (end < text.length() && delimiters.indexOf(text.charAt(end)) < 0)
				end++;
			String piece = text.substring(position, end);
			position = end + 1;
			if (!(skipEmpty && piece.length() == 0))
				pending = piece;
		}
		return pending != null;
	}

	public String next()
	{
		if (!hasNext())
			throw new java.util.NoSuchElementException();
		String piece = pending;
		pending = null;
		return piece;
	}
}
