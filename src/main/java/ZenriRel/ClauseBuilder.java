package ZenriRel;

// Walks a filter tree: AND/OR nodes, parentheses and NOT are followed, comparisons go to buildLeaf, anything else to buildUnsupported.
public abstract class ClauseBuilder
{
    protected String buildNode(EvalContext node) throws ApiException3
    {
        Expression exp = node.getNode();
        if (exp == null)
            return "";
        if (exp instanceof CompoundCriterion)
            return buildCompound(node);
        if (exp instanceof WrappedExpression)
            return buildNode(node.derive(((WrappedExpression) exp).getInner(), node.getFlag()));
        if (exp instanceof NotCriterion)
            return buildNode(node.derive(((NotCriterion) exp).getOperand(), !node.getFlag()));
        if (exp instanceof EqualityCondition)
            return buildLeaf(node);
        return buildUnsupported(node);
    }

    protected abstract String buildCompound(EvalContext node) throws ApiException3;

    protected abstract String buildLeaf(EvalContext node) throws ApiException3;

    protected abstract String buildUnsupported(EvalContext node) throws ApiException3;
}
