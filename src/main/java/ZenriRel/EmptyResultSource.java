/*
 * Acts as a result source that has no children. It returns a new empty list on each call, keeps
 * only the execute options it was given, and has nothing to release on close.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class EmptyResultSource extends AbstractResultSource
{
	private final ExecuteOptions		source;

	public EmptyResultSource(final ProcedureLookup config, final ApiRequest result, final Object id, final Hashtable connFactory, final ExecuteOptions source)
	{
		super(config, result, id, connFactory);
		this.source = source;
	}

	@Override
	protected ExecuteOptions getSource()
	{
		return this.source;
	}

	@Override
	public List<ConfigMap> getChildren()
	{
		return new ArrayList<>();
	}

	@Override
	public void close()
	{
		// nothing to close
	}
}
