package ZenriRel;

// The parenthesized value list on the right of IN / NOT IN.
public class ValueListExpression extends AbstractElement
{
    private AbstractElement[] values;

    public ValueListExpression(AbstractElement[] values)
    {
        this.values = values == null ? new AbstractElement[0] : values;
    }

    public AbstractElement[] getValues()
    {
        return values;
    }

    @Override
    public boolean isEmpty()
    {
        return values.length == 0;
    }

    @Override
    public Value getNode()
    {
        return Value.nullValue();
    }

    @Override
    public Object clone()
    {
        ValueListExpression copy = new ValueListExpression(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        AbstractElement[] other = ((ValueListExpression) source).values;
        this.values = new AbstractElement[other.length];
        for (int i = 0; i < other.length; i++)
            this.values[i] = (AbstractElement) other[i].clone();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(values[i]);
        }
        return sb.append(")").toString();
    }
}
