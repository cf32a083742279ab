/*
 * Last-in-first-out stack of ints, backed by an array whose capacity doubles whenever it fills.
 */
package ZenriRel;

/**
 * A simple Integer stack.
 *
 */
class IntStack2
{
    private int[] arr = new int[16];

    private int cap = 16;

    private int top = 0;

    public void clear()
    {
        top = 0;
    }

    public void push(int l)
    {
        // The array grows right after the push that fills it, so a free slot is always left; the
        // 16th push raises the capacity to 32.
        arr[top++] = l;
        if (top == cap)
        {
            cap *= 2;
            int[] newl = new int[cap];
            System.arraycopy(arr, 0, newl, 0, top);
            arr = newl;
        }
    }

    public int pop()
    {
        // Callers must check size first, because popping an empty stack indexes -1 and throws.
        return arr[--top];
    }

    public int peek()
    {
        return arr[top - 1];
    }

    public int size()
    {
        return top;
    }
}
