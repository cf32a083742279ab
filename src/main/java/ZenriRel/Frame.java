package ZenriRel;

// A frame of a 4-byte header (1 byte type, 3 bytes big-endian payload length) and its payload.
class Frame
{
	static final int HEADER_LENGTH = 4;

	final int type;
	final int length;
	final byte[] data;

	Frame(int type, byte[] data)
	{
		this.type = type;
		this.data = data;
		this.length = data.length;
	}

	private Frame(int type, int length)
	{
		this.type = type;
		this.length = length;
		this.data = null;
	}

	static Frame parseHeader(byte[] buf, long maxLength) throws ApiException
	{
		if (buf.length < HEADER_LENGTH)
		{
			throw new ApiException(1, "Frame header needs " + HEADER_LENGTH + " bytes, got " + buf.length);
		}
		int payload = ((buf[1] & 0xFF) << 16) | ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
		if (maxLength > 0 && payload > maxLength)
		{
			throw new ApiException(1, "Frame of " + payload + " bytes exceeds the expected " + maxLength);
		}
		return new Frame(buf[0] & 0xFF, HEADER_LENGTH + payload);
	}
}
