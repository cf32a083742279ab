package ZenriRel;

// Base of the JSON-fed components: keeps the event receiver and lock, answers configuration requests and takes the JSON received.
public abstract class BaseComponent
{
	protected final Object eventListener;
	protected final Object lock;

	protected BaseComponent(Object eventListener, Object lock)
	{
		this.eventListener = eventListener;
		this.lock = lock;
	}

	public void refresh()
	{
	}

	public String config(String setting) throws ApiException
	{
		return readAttribute(new OptionReader(setting));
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
