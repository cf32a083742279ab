package ZenriRel;

import java.io.FilterInputStream;
import java.io.InputStream;

// An input stream owned by the caller: closing it leaves the underlying stream open.
public class SharedInputStream extends FilterInputStream
{
	public SharedInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public void close()
	{
	}
}
