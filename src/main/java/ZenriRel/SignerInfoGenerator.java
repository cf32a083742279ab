package ZenriRel;

import java.util.Base64;

// Encodes the decoded data into the encoded data (run(1)) or back (run(2)) in a format: 1 base64, 8 hex, 14 base64url.
class SignerInfoGenerator
{
	private final Object owner;
	private byte[] decoded = ThreadUtil.EMPTY_BYTES;
	private byte[] encoded = ThreadUtil.EMPTY_BYTES;
	private int format = 0;
	private boolean strict = false;
	private boolean requirePadding = true;

	public SignerInfoGenerator(Object listener, Object owner)
	{
		this.owner = owner == null ? this : owner;
	}

	public void setDecoded(byte[] value, int start, int count)
	{
		this.decoded = StringUtil2.copyRange(value, start, count);
	}

	public byte[] getDecoded()
	{
		return this.decoded;
	}

	public void setEncoded(byte[] value, int start, int count)
	{
		this.encoded = StringUtil2.copyRange(value, start, count);
	}

	public byte[] getEncoded()
	{
		return this.encoded;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setRequirePadding(boolean requirePadding)
	{
		this.requirePadding = requirePadding;
	}

	public void run(int action)
	{
		synchronized (this.owner)
		{
			if (action == 1)
			{
				this.encoded = StringUtil2.transform(this.format, this.decoded);
			}
			else if (action == 2)
			{
				this.decoded = decode();
			}
			else
			{
				throw new ApiException(500, "Unsupported action: " + action);
			}
		}
	}

	private byte[] decode()
	{
		if (this.format != 1 && this.format != 14)
		{
			return StringUtil2.decode(this.format, this.encoded);
		}
		StringBuilder text = new StringBuilder();
		for (byte b : this.encoded)
		{
			char ch = (char) (b & 0xFF);
			boolean valid = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '='
				|| (this.format == 1 ? (ch == '+' || ch == '/') : (ch == '-' || ch == '_'));
			if (valid)
			{
				text.append(ch);
			}
			else if (this.strict && !Character.isWhitespace(ch))
			{
				throw new ApiException(502, "Invalid character in encoded data.");
			}
		}
		if (this.requirePadding && text.length() % 4 != 0)
		{
			throw new ApiException(502, "Encoded data is not padded.");
		}
		try
		{
			String data = text.toString().replace("=", "");
			return this.format == 1 ? Base64.getDecoder().decode(data) : Base64.getUrlDecoder().decode(data);
		}
		catch (IllegalArgumentException ex)
		{
			throw new ApiException(502, "Invalid encoded data: " + ex.getMessage());
		}
	}
}
