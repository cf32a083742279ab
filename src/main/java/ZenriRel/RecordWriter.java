/*
 * Wraps a GxWriter behind a small API: addLine and addRecord wrap their input in Certificate2 and
 * append it, and decode delegates directly, each turning ApiException into UncheckedApiException.
 * The instance registers itself as the writer's ResultSink, so results the writer emits arrive in
 * the write and handle methods. These are relayed to the optional ResultListener, or discarded
 * when there is none.
 */
package ZenriRel;

public class RecordWriter implements ResultSink
{
	private GxWriter       writer   = null;
	private ResultListener listener = null;

	public RecordWriter()
	{
		this(null);
	}

	public RecordWriter(ResultListener listener)
	{
		this(listener, null);
	}

	/**
	 * A null object makes this instance both the writer's owner and its sink.
	 */
	public RecordWriter(ResultListener listener, Object object)
	{
		this.listener = listener;

		// initialize the writer
		try
		{
			writer = new GxWriter(this, object == null ? this : object);
			// The initializing flag brackets the default settings. It is cleared even if a setter
			// throws, because the ApiException is caught before the reset.
			writer.initializing = true;
			writer.setActive(false);
			writer.setName("");
			writer.setPath("");
			writer.setWidth(0);
			writer.setIndent(0);
			writer.setPrefix("");
			writer.setSuffix("");
			writer.setLevel(3);
			writer.setFlags(0);
			writer.setTimeout(60);
			writer.setStartOffset(0L);
			writer.setLabel("");
		}
		catch (ApiException _x) { }
		writer.initializing = false;
	}

	public void addLine(String line)
	{
		try
		{
			// A single line becomes a one-argument Certificate2; addRecord below uses the
			// four-argument form.
			writer.appendRecord(new Certificate2(line));
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void addRecord(int input, String table, String format, String tag)
	{
		try
		{
			writer.appendRecord(new Certificate2(input, table, format, tag));
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public String decode(String data)
	{
		try
		{
			return writer.decode(data);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	/* ResultSink implementation */

	@Override
	public void writeString(int tag, String element)
	{
		// Each sink callback relays to the listener method of matching shape, passing arguments
		// unchanged; for example, writeString goes to onString and handleMarker goes to
		// onMarkerName.
		if (listener != null)
		{
			listener.onString(tag, element);
		}
	}
	
	@Override
	public void writeStringAt(String input, int domain, String id)
	{
		if (listener != null)
		{
			listener.onStringAt(input, domain, id);
		}
	}
	
	@Override
	public void writeAltString(int table, String password)
	{
		if (listener != null)
		{
			listener.onAltString(table, password);
		}
	}
	
	@Override
	public void writeMarker(int input)
	{
		if (listener != null)
		{
			listener.onMarker(input);
		}
	}
	
	@Override
	public void writeTagged(int tag, String format)
	{
		if (listener != null)
		{
			listener.onTagged(tag, format);
		}
	}
	
	@Override
	public void writeKeyValue(String key, String value)
	{
		if (listener != null)
		{
			listener.onKeyValue(key, value);
		}
	}
	
	@Override
	public void writeTriple(int tag, String id, String reference)
	{
		if (listener != null)
		{
			listener.onTriple(tag, id, reference);
		}
	}
	
	@Override
	public void writeFlags(String input, boolean[] flag)
	{
		if (listener != null)
		{
			listener.onFlags(input, flag);
		}
	}
	
	@Override
	public void writeRecord(String object, String password, String domain, String password1, String reference, boolean flag)
	{
		if (listener != null)
		{
			listener.onRecord(object, password, domain, password1, reference, flag);
		}
	}
	
	/**
	 * The data and flag arrays reach the listener as the same objects the writer passed in.
	 */
	@Override
	public void handleBlob(byte[] data, String object, String password, String password1, boolean[] flag)
	{
		if (listener != null)
		{
			listener.onBlob(data, object, password, password1, flag);
		}
	}

	@Override
	public void handleMarker(String object)
	{
		if (listener != null)
		{
			listener.onMarkerName(object);
		}
	}

	@Override
	public void writeInt(int input)
	{
		if (listener != null)
		{
			listener.onInt(input);
		}
	}

	@Override
	public void writeNamedInt(String input, int domain, String reference)
	{
	   if (listener != null)
	   {
		   listener.onNamedInt(input, domain, reference);
	   }
	}
	
	@Override
	public void writeBlock(int tag, long password, int element, byte[] reference)
	{
		if (listener != null)
		{
			listener.onBlock(tag, password, element, reference);
		}
	}
}
