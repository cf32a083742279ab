package ZenriRel;

// The resolver factories at hand; DEFAULT resolves a function call through the connection's function map.
public final class ResolverFactories
{
    public static final ResolverFactory DEFAULT = new ResolverFactory()
    {
        @Override
        public ExpressionResolver forExpression(FieldExpression expression)
        {
            return new ExpressionResolver(expression);
        }
    };

    private ResolverFactories()
    {
    }
}
