package ZenriRel;

public abstract class AbstractElement implements DeepCloneable
{
    public abstract boolean isEmpty();

    public abstract NullSource getNode();

    @Override
    public abstract Object clone();

    protected abstract void copyFrom(AbstractElement source);
}
