/*
 * Rewriter pass that, while the inherited mode is the OFFSET clause, removes zero offsets. In
 * filterRecord the zero offset is a numeric value of 0. In filterExpression it is a
 * non-deterministic function named EXPR that evaluates to the Integer 0. Returning null drops the
 * element; other elements pass through, and outside OFFSET mode records go to the base class.
 */
package ZenriRel;

/**
 * Rewriter that drops OFFSET elements whose value evaluates to zero.
 */
public class OffsetZeroRowFilter extends AbstractRewriter
{
    private final ResolverFactory resolver = ResolverFactories.DEFAULT;
    private final ProviderApi source;
    private EvaluationContext evaluator;

    public OffsetZeroRowFilter(ProviderApi source)
    {
        this.source = source;
    }

    @Override
    protected AbstractElement filterRecord(AbstractElement value) throws Exception
    {
        // Empty values in OFFSET mode are decided here and never reach the base class processing.
        if (isOffsetMode() && value.isEmpty())
        {
            // an offset of zero is dropped
            if (isZeroOffset(value.getNode()))
            {
                return null;
            }

            return value;
        }

        // return regular processing
        return super.filterRecord(value);
    }

    @Override
    protected FieldExpression filterExpression(FieldExpression field) throws Exception
    {
        if (isOffsetMode() && field instanceof AggregateExpression)
        {
            ExpressionResolver value = this.resolver.forExpression(field);

            SqlFunction e = null;
            try
            {
                e = value.resolve(getEvaluator());
            }
            catch (Exception ex)
            {
                /* ignore */
            }

            // A failed resolution, a deterministic function or any name other than EXPR keeps the
            // field as is.
            if (e == null || e.isDeterministic() || !Strings.isEqual(e.getName(), "EXPR"))
            {
                return field;
            }

            // drop the expression when it evaluates to zero
            Object obj = value.evaluate(getEvaluator(), null);
            // Only an Integer result counts; a Long or other numeric zero is kept.
            if (obj instanceof Integer && ((Integer)obj).intValue() == 0)
            {
                return null;
            }
        }

        return field;
    }

    private boolean isOffsetMode() {
        return mode == ClauseType.Offset;
    }

    private boolean isZeroOffset(Value part) throws Exception
    {
        return isNumber(part) && part.toLong(0l) == 0l;
    }

    private boolean isNumber(Value aggregate)
    {
        return aggregate.getType() == FieldRef.NUMBER;
    }

    /**
     * Built on first use from the source and the inherited parameters field, then reused for later
     * calls.
     */
    private EvaluationContext getEvaluator()
    {
        if (evaluator == null)
        {
            evaluator = new DefaultEvaluationContext((ConnectionContext)source, parameters, null);
        }
        return evaluator;
    }
}
