/*
 * Chains statement handlers through parent links: handleWithFallback runs this handler's handle
 * and adds any exception to the list given at construction. It then hands the same statement up to
 * the parent, recursively, unless QueryNormalizer classifies the caught exception as a
 * normalization error. Exceptions are never rethrown, so callers see failures only through that
 * list.
 */
package ZenriRel;

import java.util.List;

public abstract class ChainedHandler implements StatementHandler
{
	protected final ChainedHandler parent;
	protected final List<Exception>     errors;
	
	protected ChainedHandler(ChainedHandler parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}
	
	@Override
	public abstract void handle(AbstractSourceObject statement, SalesforceMetadataProvider metadataProvider, ConnectionContext connection) throws Exception;
	
	public void handleWithFallback(AbstractSourceObject statement, SalesforceMetadataProvider metadataProvider, ConnectionContext connection)
	{
		Exception error = null;
		try
		{
			handle(statement, metadataProvider, connection);
		}
		catch (Exception _x)
		{
			error = _x;
			if (errors != null) errors.add(_x);
		}
		finally
		{
			// pass on to the parent unless the error is a normalization error
			if (parent != null && !QueryNormalizer.isNormalizationError(error))
			{
				parent.handleWithFallback(statement, metadataProvider, connection);
			}
		}
	}
}
