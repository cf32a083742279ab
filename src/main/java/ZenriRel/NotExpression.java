package ZenriRel;

public class NotExpression extends NotCriterion
{
    public NotExpression(Expression operand)
    {
        super(operand);
    }

    @Override
    public Object clone()
    {
        NotExpression copy = new NotExpression(null);
        copy.copyFrom(this);
        return copy;
    }
}
