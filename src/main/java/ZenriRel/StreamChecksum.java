package ZenriRel;

import java.util.zip.Adler32;

// Adler-32 of the data written to a zlib stream, as the four big-endian trailer bytes.
class StreamChecksum
{
	private final Adler32 adler = new Adler32();

	public void update(byte[] data, int offset, int length)
	{
		adler.update(data, offset, length);
	}

	public byte[] getBytes()
	{
		long value = adler.getValue();
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
