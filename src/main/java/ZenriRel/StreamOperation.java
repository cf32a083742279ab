package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// An operation moving bytes from its input sources to its output sinks.
abstract class StreamOperation
{
	protected final long length;
	private final List<ByteSource> inputs = new ArrayList<>();
	private final List<ByteSink> outputs = new ArrayList<>();

	protected StreamOperation(long length)
	{
		this.length = length;
	}

	public ByteSource getInput(int index)
	{
		return inputs.get(index);
	}

	public ByteSink getOutput(int index)
	{
		return outputs.get(index);
	}

	public abstract void copyStream() throws ApiException;
}
