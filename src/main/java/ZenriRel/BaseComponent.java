package ZenriRel;

// Base of the JSON-fed components: reads configuration attributes and writes JSON.
public abstract class BaseComponent
{
	protected BaseComponent(Object eventListener, Object lock)
	{
	}

	public void refresh()
	{
	}

	protected String readAttribute(OptionReader reader) throws ApiException
	{
		throw new ApiException(202, "Unknown config property name \"" + reader.getPropertyName() + "\".");
	}

	protected abstract void writeJson(Stopwatch writer);

	protected static int compareText(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}
}
