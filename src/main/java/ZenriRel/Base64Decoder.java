package ZenriRel;

import java.io.ByteArrayOutputStream;

// Decodes base64 text given in pieces; characters outside the alphabet (line breaks) are skipped, bits carry over between pieces.
public class Base64Decoder
{
	private int bits = 0;
	private int bitCount = 0;

	public byte[] decode(byte[] data, int offset, int length)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(length * 3 / 4 + 3);
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xFF;
			if (c == '=')
			{
				bits = 0;
				bitCount = 0;
				continue;
			}
			int v = valueOf(c);
			if (v < 0)
				continue;
			bits = (bits << 6) | v;
			bitCount += 6;
			if (bitCount >= 8)
			{
				bitCount -= 8;
				out.write(bits >> bitCount);
				bits &= (1 << bitCount) - 1;
			}
		}
		return out.toByteArray();
	}

	private static int valueOf(int c)
	{
		if (c >= 'A' && c <= 'Z')
			return c - 'A';
		if (c >= 'a' && c <= 'z')
			return c - 'a' + 26;
		if (c >= '0' && c <= '9')
			return c - '0' + 52;
		if (c == '+' || c == '-')
			return 62;
		if (c == '/' || c == '_')
			return 63;
		return -1;
	}
}
