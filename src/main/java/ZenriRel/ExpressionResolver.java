package ZenriRel;

// Finds the function a function-call expression names in the connection's function map and evaluates the call on the given argument values, or on those of its argument expressions.
public class ExpressionResolver
{
    private final FieldExpression expression;

    public ExpressionResolver(FieldExpression expression)
    {
        this.expression = expression;
    }

    public SqlFunction resolve(EvaluationContext context) throws Exception
    {
        if (!(expression instanceof AggregateExpression))
            return null;
        FunctionCatalog functions = context.getSource() == null ? new FunctionCatalog() : context.getSource().getFunctionMap(null);
        return functions.resolve((AggregateExpression) expression, false);
    }

    public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception
    {
        SqlFunction function = resolve(context);
        if (arguments == null)
        {
            CloneableList<AbstractElement> parts = ((AggregateExpression) expression).getArguments();
            arguments = new Object[parts.size()];
            for (int i = 0; i < arguments.length; i++)
                arguments[i] = valueOf(parts.get(i), context);
        }
        return function.evaluate(context, arguments);
    }

    private Object valueOf(AbstractElement argument, EvaluationContext context) throws Exception
    {
        if (argument instanceof AggregateExpression)
            return new ExpressionResolver((FieldExpression) argument).evaluate(context, null);
        if (argument instanceof LiteralExpression && ((LiteralExpression) argument).isParameter())
            return context.getParameter(((LiteralExpression) argument).getFieldName());
        if (argument instanceof FilterCriteria && ((FilterCriteria) argument).hasFieldName())
            return context.getParameter(((FilterCriteria) argument).getFieldName());
        Value node = argument.getNode();
        return node == null ? null : node.getObject();
    }
}
