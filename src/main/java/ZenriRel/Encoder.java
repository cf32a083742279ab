package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

// Big-endian reader/writer of packet fields.
class Encoder
{
	private final ByteArrayOutputStream out;
	private byte[] data;
	private int pos;

	public Encoder()
	{
		this.out = new ByteArrayOutputStream();
	}

	public Encoder(byte[] data)
	{
		this.out = null;
		this.data = data == null ? ThreadUtil.EMPTY_BYTES : data;
	}

	public void writeByte(byte value)
	{
		out.write(value);
	}

	public void writeWord(int value)
	{
		out.write((value >>> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	public void writeInt(int value)
	{
		writeWord(value >>> 16);
		writeWord(value);
	}

	public void writeTag(int tag)
	{
		out.write(tag & 0xFF);
	}

	public void writeBytes(byte[] value)
	{
		out.write(value, 0, value.length);
	}

	public void setIntAt(int offset, int value)
	{
		byte[] bytes = toByteArray();
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
		out.reset();
		out.write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray()
	{
		return out != null ? out.toByteArray() : data.clone();
	}

	public byte[] getBytes()
	{
		return toByteArray();
	}

	public int remaining()
	{
		return data.length - pos;
	}

	private void need(int count)
	{
		if (remaining() < count)
		{
			throw new IllegalStateException("Packet too short: " + count + " bytes needed, " + remaining() + " left");
		}
	}

	public byte readByte()
	{
		need(1);
		return data[pos++];
	}

	public int readWord()
	{
		need(2);
		int value = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
		pos += 2;
		return value;
	}

	public int readInt()
	{
		int high = readWord();
		return (high << 16) | readWord();
	}

	public int readTag()
	{
		return readByte() & 0xFF;
	}

	public byte[] readBytes(int length)
	{
		need(length);
		byte[] value = Arrays.copyOfRange(data, pos, pos + length);
		pos += length;
		return value;
	}

	public byte[] readBytes()
	{
		return readBytes(remaining());
	}
}
