package ZenriRel;

// Stopwatch text buffer with the names its text-parsing callers use.
public class TextBuffer extends Stopwatch
{
	public byte[] getBytes()
	{
		return getRaw();
	}

	public boolean matches(String text)
	{
		return matchesText(text);
	}

	public boolean startsWith(String text)
	{
		return text != null && value().startsWith(text);
	}

	public void release()
	{
		clear();
	}
}
