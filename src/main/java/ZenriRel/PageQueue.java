package ZenriRel;

// Pages of result rows passed from the thread that fetches them to the one that reads them.
public interface PageQueue {
    ResultRecord take(int timeout) throws ParseException;

    boolean hasResults() throws ParseException;

    void offer(PooledRecord record) throws ParseException;

    void clear() throws ParseException;
}
