package ZenriRel;

// Reads a result forward, one row at a time.
public class ResultReader {
    protected Result result;

    public ResultReader(Result result) {
        this.result = result;
    }

    public boolean moveNext() throws Exception {
        return result != null && result.next();
    }

    public void close() throws Exception {
        if (result != null) {
            result.close();
            result = null;
        }
    }
}
