/*
 * Acts as a pipeline step of type ResolveTableAlias: for statements that pass isPopulatedSimple,
 * it runs a fresh TableAliasResolver over the load statement.
 */
package ZenriRel;

import java.util.List;

final class ResolveTableAliasStep extends QueryNodeHandler
{
    
    public ResolveTableAliasStep(SalesforceMetadataProvider context, List<Exception> errors)
    {
        super(ExpressionType.ResolveTableAlias, context, errors);
    }
    
    @Override
    public void process(AbstractSourceObject query, NodeExpression path)
    {
        TableAliasResolver processor = new TableAliasResolver(null, this.errors);
        // The cast needs the query to be an AbstractLoadStatement, and errors go into this step's
        // shared list.
        processor.resolve((AbstractLoadStatement) query, this.context, path);
    }
    
    @Override
    protected boolean accepts(AbstractSourceObject query)
    {
        return this.isPopulatedSimple(query);
    }
    
}
