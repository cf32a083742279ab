/*
 * Adapts a PropertyModel into a plain API: setters and actions forward to the model and rethrow
 * its checked ApiException as UncheckedApiException, while getters look entries up in the model's
 * properties by key. The instance is also the model's listener, so model events come back through
 * the handle methods and go on to the optional ColumnMetadataSink, or are dropped when none was
 * given. Every method relies on the model built in the constructor.
 */
package ZenriRel;

public class PropertyStore implements PropertyListener
{
	private PropertyModel      model = null;
	private ColumnMetadataSink sink  = null;

	public PropertyStore()
	{
		this(null);
	}

	public PropertyStore(ColumnMetadataSink dpl)
	{
		this(dpl, null);
	}

	/**
	 * Passing null for object makes this instance the model's owning object as well as its
	 * listener.
	 */
	public PropertyStore(ColumnMetadataSink dpl, Object object)
	{
		sink = dpl;

		// initialize the model
		try
		{
			model = new PropertyModel(this, object == null ? this : object);
			// The initializing flag is raised while the defaults below are applied. It is cleared
			// afterwards even if a setter throws, because the ApiException is caught before the
			// reset.
			model.initializing = true;
			model.setActive(false);
			model.setData(new byte[0]);
			model.setOffset(0);
			// Defaults include a 2048 buffer size, buffering on, no header and type 3, which
			// getTypeName reports as NONE.
			model.setBufferSize(2048);
			model.setStrict(false);
			model.setLimit(0);
			model.setTrimmed(false);
			model.setBuffered(true);
			model.setMode(0);
			model.setHasHeader(false);
			model.setFlags(0);
			model.setType(3);
		}
		catch (ApiException _x) { }
		model.initializing = false;
	}

	/**
	 * toArray builds a new array, so later changes to the model's keys are not reflected in the
	 * returned keys.
	 */
	public Object[] getKeys()
	{
		return model.getProperties().keySet().toArray();
	}

	public boolean hasKey(String object)
	{
		return model.getProperties().containsKey(object);
	}

	/**
	 * These entry getters cast the looked-up value to PropertyEntry, so the key must be present
	 * (see hasKey) and must map to a PropertyEntry.
	 */
	public int getNumber(Object object)
	{
		return ((PropertyEntry)model.getProperties().get(object)).getNumber();
	}

	public boolean isEnabled(Object object)
	{
		return ((PropertyEntry)model.getProperties().get(object)).isEnabled();
	}

	public boolean isSet(Object object)
	{
		return ((PropertyEntry)model.getProperties().get(object)).isSet();
	}

	public String getText(Object object)
	{
		return ((PropertyEntry)model.getProperties().get(object)).getText();
	}

	public int getSize(Object object)
	{
		return ((PropertyEntry)model.getProperties().get(object)).getSize();
	}

	public int getLength()
	{
		return model.getLength();
	}

	/**
	 * The setters below share one pattern: the model validates the value, and a rejection surfaces
	 * as UncheckedApiException carrying the original ApiException.
	 */
	public void setBufferSize(int size)
	{
		try
		{
			model.setBufferSize(size);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void setStrict(boolean strict)
	{
		try
		{
			model.setStrict(strict);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void setTrimmed(boolean trimmed)
	{
		try
		{
			model.setTrimmed(trimmed);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public boolean isClosed()
	{
		return model.isClosed();
	}

	public String getCharset()
	{
		return model.getCharset();
	}

	public void setCharset(String charset)
	{
		try
		{
			model.setCharset(charset);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public int getMode()
	{
		return model.getMode();
	}

	public void setMode(int record)
	{
		try
		{
			model.setMode(record);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void setHasHeader(boolean header)
	{
		try
		{
			model.setHasHeader(header);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	/**
	 * Builds a Certificate2 from the four values and appends it to the model.
	 */
	public void addRecord(int input, String table, String format, String tag)
	{
		try
		{
			model.addRecord(new Certificate2(input, table, format, tag));
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void addBinaryRecord(int input, byte[] sample, String table, String domain)
	{
		try
		{
			// The sample array is cloned, so later changes by the caller do not reach the stored
			// record; a null sample is passed through as null.
			model.addRecord(new Certificate2(input, sample == null ? null : (byte[])sample.clone(), table, domain));
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public int getType()
	{
		return model.getType();
	}

	/**
	 * Maps the model's type code to a name: 0 AUTOMATIC, 1 IMPLICIT, 2 EXPLICIT, 3 NONE. Any other
	 * code, for example 7, builds an ApiException naming '7', which the catch below converts to
	 * UncheckedApiException.
	 */
	public String getTypeName()
	{
		try
		{
			int type = getType();
			switch (type)
			{
				case 0:	
					return "AUTOMATIC";
				case 1:
					return "IMPLICIT";
				case 2:
					return "EXPLICIT";
				case 3:
					return "NONE";
			}
			throw new ApiException("The Enum value '" + type + "' is invalid.");
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void setType(int type)
	{
		try
		{
			model.setType(type);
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
			return model.decode(data);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void setSeparator(String separator)
	{
		try
		{
			model.setSeparator(separator);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void reset()
	{
		try
		{
			model.reset();
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void write(String element, byte[] namespace, int length, int sequence)
	{
		try
		{
			model.write(element, namespace, length, sequence);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void add(String header, String prefix)
	{
		try
		{
			model.add(header, prefix);
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void flush()
	{
		try
		{
			model.flush();
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	public void close()
	{
		try
		{
			model.close();
		}
		catch (ApiException _x)
		{
			throw new UncheckedApiException(_x);
		}
	}

	/* PropertyListener implementation */

	@Override
	public void handleText(String object, int table, String text)
	{
		// Each listener callback forwards its arguments unchanged to the matching sink method, for
		// example handleText to writeNamedInt, and does nothing when no sink was supplied.
		if (sink != null)
		{
			sink.writeNamedInt(object, table, text);
		}
	}
	
	@Override
	public void handleFlags(String input, int bit, boolean[] directive)
	{
		if (sink != null)
		{
			sink.writeNamedFlags(input, bit, directive);
		}
	}
	
	@Override
	public void handleBytes(String input, byte[] data, boolean flag)
	{
		if (sink != null)
		{
			sink.writeBinaryFlag(input, data, flag);
		}
	}
	
	@Override
	public void handleNamed(String input, int element, String id)
	{
		if (sink != null)
		{
			sink.writeNamedIntAlt(input, element, id);
		}
	}
	
	@Override
	public void handleTagged(String input, int domain, String reference)
	{
		if (sink != null)
		{
			sink.writeNamedIntOther(input, domain, reference);
		}
	}
	
	@Override
	public void handleMarker(String object)
	{
		if (sink != null)
		{
			sink.writeName(object);
		}
	}
	
	/**
	 * Forwards to writeBinaryRecord, passing the data and action arrays as the same objects it
	 * received.
	 */
	@Override
	public void handleSchema(String object, byte[] data, String password, String path, String dataSource, boolean[] action)
	{
		if (sink != null)
		{
			sink.writeBinaryRecord(object, data, password, path, dataSource, action);
		}
	}
	
	@Override
	public void handleTable(String object, String dataSource, String password, int[] input, String[] sourceName, String[] recordName, String[] options)
	{
		if (sink != null)
		{
			sink.writeIndexRecord(object, dataSource, password, input, sourceName, recordName, options);
		}
	}
	
	@Override
	public void handlePair(String object, String entry)
	{
		if (sink != null)
		{
			sink.writePair(object, entry);
		}
	}
}
