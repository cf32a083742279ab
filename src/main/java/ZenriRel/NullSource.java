package ZenriRel;

// A NULL constant in a select list or condition; getInstance() is the shared null value it stands for.
public class NullSource extends Expression2
{
    private static final Value NULL_VALUE = Value.nullValue();

    public NullSource(String alias)
    {
        super("NULL", alias, alias != null);
    }

    public static Value getInstance()
    {
        return NULL_VALUE;
    }

    @Override
    public AbstractElement getElement()
    {
        return new LiteralExpression(getInstance());
    }

    @Override
    public Value getValue()
    {
        return getInstance();
    }

    @Override
    public boolean isEmpty()
    {
        return true;
    }

    @Override
    public Object clone()
    {
        NullSource copy = new NullSource(this.alias);
        copy.copyFrom(this);
        return copy;
    }
}
