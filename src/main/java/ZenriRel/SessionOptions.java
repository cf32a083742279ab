/*
 * Declares the contract for an option holder: keyed and positional settings, name and value text,
 * and state queries such as ready, open, closed and active.
 */
package ZenriRel;

interface SessionOptions {
    public int getCount();

    public void setOption(String key, int value);

    public void fillFlags(int size, int pos, boolean[] bitoptions);

    public boolean isReady();

    public boolean isOpen();

    public void setEnabled(boolean mecOption);

    public boolean isClosed();

    public boolean isActive();

    public void setFlag(boolean mecOption);

    public void setName(String mecOption);

    public String getName();

    public void setValue(String mecOption);

}
