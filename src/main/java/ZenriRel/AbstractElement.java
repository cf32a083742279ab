/*
 * Base for deep-cloneable expression elements whose truth value comes from their node; a missing
 * node counts as false.
 */
package ZenriRel;

public abstract class AbstractElement implements DeepCloneable, Expression
{
    public abstract boolean isEmpty();

    public abstract Value getNode();

    @Override
    public abstract Object clone();

    protected abstract void copyFrom(AbstractElement source);

    public boolean asBoolean()
    {
        Value node = getNode();
        return node != null && node.asBoolean(!node.isNull());
    }
}
