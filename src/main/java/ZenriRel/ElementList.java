package ZenriRel;

public final class ElementList extends CloneableList<Parameter>
{
    public static ElementList EMPTY_LIST = new ElementList();

    public ElementList()
    {
    }

    public ElementList(int capacity)
    {
        super(capacity);
    }

    public Parameter getElement(int i)
    {
        return get(i);
    }

    public void resize(int newSize)
    {
        int size = this.size();
        if (size == newSize)
            return;
        int i;
        if (size < newSize)
            for (i = size; i < newSize; ++i)
                this.add(null);

        else
            for (i = size; i > newSize; --i)
                this.remove(i - 1);

    }

    @Override
    public Object clone()
    {
        ElementList copy = new ElementList(this.size());
        for (Parameter parameter : this)
            copy.add((Parameter)parameter.clone());

        return copy;
    }
}
