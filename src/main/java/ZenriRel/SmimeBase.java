package ZenriRel;

// Base of the stream components: keeps the event receiver, resets state and answers configuration requests.
abstract class SmimeBase
{
	protected static final byte[] emptyBuffer = new byte[0];

	protected final Object eventListener;
	protected boolean keepStreamsOpen = false;

	protected SmimeBase(Object eventListener)
	{
		this.eventListener = eventListener;
	}

	protected void initialize(int mode)
	{
		resetComponent(mode == 0);
	}

	public void resetComponent(boolean initialInit)
	{
		if (initialInit)
			keepStreamsOpen = false;
	}

	public String config(String setting) throws ApiException
	{
		return configure(new OptionReader(setting));
	}

	protected String configure(OptionReader r) throws ApiException
	{
		if (r.matches("KeepStreamsOpen"))
		{
			if (r.isGet())
				return keepStreamsOpen + "";
			keepStreamsOpen = r.getBoolean();
			return "";
		}
		throw new ApiException(202, "Unknown config property name \"" + r.getPropertyName() + "\".");
	}

	protected void processEvents(int millis)
	{
		if (millis > 0)
		{
			try
			{
				Thread.sleep(millis);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		else
			Thread.yield();
		if (Thread.currentThread().isInterrupted())
			throw new ApiException(106, "Operation interrupted.");
	}
}
