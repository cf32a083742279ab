package ZenriRel;

public class NotCriterion extends AbstractElement implements UnaryMarker
{
    private AbstractElement operand;

    public NotCriterion(Expression operand)
    {
        this.operand = (AbstractElement) operand;
    }

    public AbstractElement getOperand()
    {
        return operand;
    }

    @Override
    public boolean isEmpty()
    {
        return operand != null && operand.isEmpty();
    }

    @Override
    public Value getNode()
    {
        if (!isEmpty())
            return Value.nullValue();
        Value value = operand.getNode();
        if (value.isNull())
            return Value.nullValue();
        return new Value(ValueType.BOOLEAN, Boolean.valueOf(!value.asBoolean(false)));
    }

    @Override
    public Object clone()
    {
        NotCriterion copy = new NotCriterion(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        AbstractElement other = ((NotCriterion) source).operand;
        this.operand = other == null ? null : (AbstractElement) other.clone();
    }

    @Override
    public String toString()
    {
        return "NOT (" + ExpressionUtils.toSql(operand) + ")";
    }
}
