package ZenriRel;

// A page of result rows that a ResultPageQueue lends to a producer, which fills it row by row and hands it back.
public abstract class PooledRecord implements ResultRecord {

    public abstract void reset();

    public abstract int size();

    public abstract boolean isFull();

    public abstract void setAt(int column, String value) throws ApiException3;
}
