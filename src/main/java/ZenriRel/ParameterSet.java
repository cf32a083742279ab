package ZenriRel;

// The arguments of an EXEC statement, each a FieldExpression2 named by its parameter (blank name when positional).
public class ParameterSet
{
    private final ExpressionList<FieldExpression> arguments;

    public ParameterSet(ExpressionList<FieldExpression> arguments)
    {
        this.arguments = arguments == null ? new ExpressionList<FieldExpression>() : arguments;
    }

    public ExpressionList<FieldExpression> getArguments()
    {
        return arguments;
    }
}
