package ZenriRel;

import java.nio.charset.StandardCharsets;

public class Message implements Cloneable
{
	protected static final byte[] EMPTY = ThreadUtil.EMPTY_BYTES;

	public static final byte[] DEFAULT_CONTENT = new byte[0];

	public String getCharset()
	{
		return StandardCharsets.UTF_8.name();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
