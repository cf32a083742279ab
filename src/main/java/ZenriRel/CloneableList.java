/*
 * ArrayList whose clone copies deep-cloneable items through their own clone and shares all other
 * items by reference.
 */
package ZenriRel;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements DeepCloneable
{
    public CloneableList()
    {
    }

    public CloneableList(int capacity)
    {
        super(capacity);
    }

    public CloneableList(java.util.Collection<? extends T> items)
    {
        super(items);
    }

    @Override
    public Object clone()
    {
        CloneableList copy = new CloneableList(this.size());
        for (Object item : this)
        {
            if (item instanceof DeepCloneable)
            {
                copy.add(((DeepCloneable) item).clone());
            } else
            {
                copy.add(item);
            }
        }
        return copy;
    }

    public void removeAt(int index)
    {
        // Called with an int, so it always removes by position, even in a list of Integer.
        this.remove(index);
    }
}
