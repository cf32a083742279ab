package ZenriRel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Growable byte buffer for assembling and consuming protocol messages.
class MessageBuffer
{
	private byte[] data;
	private int count;

	public MessageBuffer()
	{
		this(256);
	}

	public MessageBuffer(int capacity)
	{
		this.data = new byte[Math.max(capacity, 16)];
	}

	private void ensure(int extra)
	{
		if (count + extra > data.length)
		{
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
		}
	}

	public void append(byte value)
	{
		ensure(1);
		data[count++] = value;
	}

	public void append(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	public void appendRange(byte[] bytes, int from, int to)
	{
		write(bytes, from, to - from);
	}

	public void write(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	public void writeAll(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public void setBytes(byte[] bytes, int length)
	{
		count = 0;
		write(bytes, 0, length);
	}

	public byte byteAt(int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index " + index + " outside 0.." + (count - 1));
		}
		return data[index];
	}

	public byte[] bytesFrom(int offset)
	{
		return Arrays.copyOfRange(data, offset, count);
	}

	public void remove(int offset, int length)
	{
		length = Math.max(0, Math.min(length, count - offset));
		System.arraycopy(data, offset + length, data, offset, count - offset - length);
		count -= length;
	}

	public void clear()
	{
		count = 0;
	}

	public void reset()
	{
		count = 0;
	}

	public int size()
	{
		return count;
	}

	public int length()
	{
		return count;
	}

	public byte[] getBytes()
	{
		return Arrays.copyOf(data, count);
	}

	public byte[] toArray()
	{
		return getBytes();
	}

	public byte[] toByteArray()
	{
		return getBytes();
	}

	public byte[] toBytes()
	{
		return getBytes();
	}

	@Override
	public String toString()
	{
		return new String(data, 0, count, StandardCharsets.UTF_8);
	}
}
