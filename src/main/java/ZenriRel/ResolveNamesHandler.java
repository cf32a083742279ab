/*
 * Node handler for the ResolveObjectNames step. For nodes that are populated simple or aggregate
 * nodes, it runs an ObjectNameResolver that reports problems into the handler's error list.
 */
package ZenriRel;

import java.util.List;

/**
 * Resolves object names in populated simple or aggregate nodes.
 */
final class ResolveNamesHandler extends QueryNodeHandler
{
	public ResolveNamesHandler(SalesforceMetadataProvider columns, List<Exception> errorList)
	{
		super(ExpressionType.ResolveObjectNames, columns, errorList);
	}

	@Override
	public void process(AbstractSourceObject node, NodeExpression define)
	{
		new ObjectNameResolver(null, errors).resolve(node, context, define);
	}
	
	@Override
	protected boolean accepts(AbstractSourceObject node)	{return (isPopulatedSimple(node) || isPopulatedAggregate(node));}
}
