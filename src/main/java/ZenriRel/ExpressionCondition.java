package ZenriRel;

public class ExpressionCondition extends ClauseCondition
{
    private final AbstractElement expression;

    public ExpressionCondition(ClauseType type, AbstractElement expression)
    {
        super(type);
        this.expression = expression;
    }

    public AbstractElement getExpression()
    {
        return expression;
    }
}
