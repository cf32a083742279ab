package ZenriRel;

// One node of a filter being turned into SOQL, with the analysis of the whole filter and whether the node stands under a NOT.
public class EvalContext
{
    private final FilterAnalysis analysis;
    private final Expression node;
    private final boolean negated;

    public EvalContext(FilterAnalysis analysis, Expression node, boolean negated)
    {
        this.analysis = analysis;
        this.node = node;
        this.negated = negated;
    }

    public Expression getNode()
    {
        return node;
    }

    public boolean getFlag()
    {
        return negated;
    }

    public FilterAnalysis getOptions()
    {
        return analysis;
    }

    public SoqlCriteriaValidator getValidator()
    {
        return analysis.getHelper();
    }

    public EvalContext derive(Expression child, boolean negated)
    {
        return new EvalContext(analysis, child, negated);
    }
}
