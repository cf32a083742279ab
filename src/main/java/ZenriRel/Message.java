package ZenriRel;

import java.nio.charset.StandardCharsets;

public class Message implements Cloneable
{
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
