package ZenriRel;

public final class DateIntervalExpression extends AbstractElement
{
    private AbstractElement amount;
    private DateInterval unit;

    public DateIntervalExpression(AbstractElement amount, DateInterval unit)
    {
        this.amount = amount;
        this.unit = unit;
    }

    public AbstractElement getAmount()
    {
        return amount;
    }

    public DateInterval getUnit()
    {
        return unit;
    }

    @Override
    public boolean isEmpty()
    {
        return amount != null && amount.isEmpty();
    }

    @Override
    public Value getNode()
    {
        return amount == null ? Value.nullValue() : amount.getNode();
    }

    @Override
    public Object clone()
    {
        return new DateIntervalExpression(amount == null ? null : (AbstractElement) amount.clone(), unit);
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        DateIntervalExpression other = (DateIntervalExpression) source;
        this.amount = other.amount;
        this.unit = other.unit;
    }

    @Override
    public String toString()
    {
        return "INTERVAL " + amount + " " + unit;
    }
}
