package ZenriRel;

// Makes the resolver that finds and evaluates the function an expression calls.
public interface ResolverFactory
{
    ExpressionResolver forExpression(FieldExpression expression);
}
