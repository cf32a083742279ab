package ZenriRel;

// A piece of content that writes itself out; holds the node it belongs to.
abstract class AbstractNodeHolder
{
	protected final Object node;

	protected AbstractNodeHolder(Object node)
	{
		this.node = node;
	}

	public abstract void write() throws RuntimeException;

	public abstract long getLength();
}
