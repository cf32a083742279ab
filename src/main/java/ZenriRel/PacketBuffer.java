package ZenriRel;

import java.util.Arrays;

// Growable byte buffer with a read position; numbers use the QUIC variable-length integer encoding (RFC 9000, 16).
class PacketBuffer
{
	private byte[] data;
	private int count;
	private int pos;

	public PacketBuffer()
	{
		this.data = new byte[64];
	}

	public PacketBuffer(byte[] bytes)
	{
		this.data = bytes == null ? new byte[0] : bytes.clone();
		this.count = this.data.length;
	}

	public int length()
	{
		return count;
	}

	public int position()
	{
		return pos;
	}

	public void setPosition(int position)
	{
		if (position < 0 || position > count)
		{
			throw new IndexOutOfBoundsException("Position " + position + " outside 0.." + count);
		}
		pos = position;
	}

	public void rewind()
	{
		pos = 0;
	}

	public int remaining()
	{
		return count - pos;
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(data, count);
	}

	private void ensure(int extra)
	{
		if (count + extra > data.length)
		{
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
		}
	}

	public void writeByte(int value)
	{
		ensure(1);
		data[count++] = (byte) value;
	}

	public void writeBytes(byte[] bytes)
	{
		ensure(bytes.length);
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}

	public void writeVarLong(long value)
	{
		if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL)
		{
			throw new IllegalArgumentException("Value out of range for a variable-length integer: " + value);
		}
		int size = value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000L ? 4 : 8;
		int prefix = size == 1 ? 0 : size == 2 ? 0x40 : size == 4 ? 0x80 : 0xC0;
		for (int i = size - 1; i >= 0; i--)
		{
			int b = (int) (value >>> (8 * i)) & 0xFF;
			writeByte(i == size - 1 ? b | prefix : b);
		}
	}

	public void writeNumber(long value)
	{
		writeVarLong(value);
	}

	public long readVarLong()
	{
		if (remaining() < 1)
		{
			throw new IllegalStateException("No data left for a variable-length integer");
		}
		int first = data[pos] & 0xFF;
		int size = 1 << (first >>> 6);
		if (remaining() < size)
		{
			throw new IllegalStateException("Truncated variable-length integer");
		}
		long value = first & 0x3F;
		for (int i = 1; i < size; i++)
		{
			value = (value << 8) | (data[pos + i] & 0xFF);
		}
		pos += size;
		return value;
	}

	public long readNumber()
	{
		return readVarLong();
	}

	public byte[] readBytes(int length)
	{
		if (length < 0 || remaining() < length)
		{
			throw new IllegalStateException("Need " + length + " bytes, " + remaining() + " left");
		}
		byte[] bytes = Arrays.copyOfRange(data, pos, pos + length);
		pos += length;
		return bytes;
	}

	public void removeRange(int from, int to)
	{
		System.arraycopy(data, to, data, from, count - to);
		count -= to - from;
		if (pos > to)
		{
			pos -= to - from;
		}
		else if (pos > from)
		{
			pos = from;
		}
	}
}
