package ZenriRel;

import java.io.ByteArrayOutputStream;

// Decodes quoted-printable text given in pieces; an escape cut at the end of a piece waits for the next one.
public class QuotedPrintableDecoder
{
	private byte[] held = new byte[0];

	public byte[] decode(byte[] data, int offset, int length)
	{
		byte[] in = new byte[held.length + length];
		System.arraycopy(held, 0, in, 0, held.length);
		System.arraycopy(data, offset, in, held.length, length);
		held = new byte[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		int i = 0;
		while (i < in.length)
		{
			int c = in[i] & 0xFF;
			if (c != '=')
			{
				out.write(c);
				i++;
				continue;
			}
			if (in.length - i < 3)
			{
				if (in.length - i == 2 && in[i + 1] == '\n')
				{
					i += 2;
					continue;
				}
				held = new byte[in.length - i];
				System.arraycopy(in, i, held, 0, held.length);
				break;
			}
			if (in[i + 1] == '\r' && in[i + 2] == '\n')
			{
				i += 3;
				continue;
			}
			if (in[i + 1] == '\n')
			{
				i += 2;
				continue;
			}
			int hi = Character.digit(in[i + 1], 16);
			int lo = Character.digit(in[i + 2], 16);
			if (hi < 0 || lo < 0)
			{
				out.write(c);
				i++;
				continue;
			}
			out.write((hi << 4) | lo);
			i += 3;
		}
		return out.toByteArray();
	}
}
