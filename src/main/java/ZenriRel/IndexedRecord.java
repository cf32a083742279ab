package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

// A described composite (AMQP 1.0 style): a descriptor, a list type code and fields addressed by index.
class IndexedRecord
{
	private Object body = null;
	private int typeCode = 0;
	private final ArrayList<Object> fields = new ArrayList<>();

	protected static Object newValue(long descriptor)
	{
		return Long.valueOf(descriptor);
	}

	protected static Object fromString(String value)
	{
		return value;
	}

	protected static Object fromLong(long value)
	{
		return Long.valueOf(value);
	}

	protected static Object fromInt(int value)
	{
		return Integer.valueOf(value);
	}

	protected static long asLong(Object value, long defaultValue)
	{
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	protected static int asInt(Object value, int defaultValue)
	{
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	protected static Hashtable asTable(Object value)
	{
		return value instanceof Hashtable ? (Hashtable) value : new Hashtable();
	}

	public void setBody(Object body)
	{
		this.body = body;
	}

	public void setTypeCode(int typeCode)
	{
		this.typeCode = typeCode;
	}

	public void setField(Object value, int index)
	{
		while (fields.size() <= index)
		{
			fields.add(null);
		}
		fields.set(index, value);
	}

	public Object getField(int index)
	{
		return index < fields.size() ? fields.get(index) : null;
	}
}
