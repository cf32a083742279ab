package ZenriRel;

// An expression written in parentheses; it stands for the expression inside.
public class WrappedExpression extends AbstractElement
{
    private AbstractElement inner;

    public WrappedExpression(Expression inner)
    {
        this.inner = (AbstractElement) inner;
    }

    public AbstractElement getInner()
    {
        return inner;
    }

    @Override
    public boolean isEmpty()
    {
        return inner == null || inner.isEmpty();
    }

    @Override
    public Value getNode()
    {
        return inner == null ? Value.nullValue() : inner.getNode();
    }

    @Override
    public Object clone()
    {
        WrappedExpression copy = new WrappedExpression(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        AbstractElement other = ((WrappedExpression) source).inner;
        this.inner = other == null ? null : (AbstractElement) other.clone();
    }

    @Override
    public String toString()
    {
        return "(" + inner + ")";
    }
}
