package ZenriRel;

public class ExpressionList<T> extends CloneableList<T>
{
    public ExpressionList()
    {
    }

    public ExpressionList(int capacity)
    {
        super(capacity);
    }

    @Override
    public Object clone()
    {
        ExpressionList copy = new ExpressionList(this.size());
        copy.addAll((CloneableList) super.clone());
        return copy;
    }
}
