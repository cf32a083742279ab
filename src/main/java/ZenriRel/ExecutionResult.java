package ZenriRel;

// What running a statement gave: a result to read, or else the number of rows it changed.
public class ExecutionResult {
    public final Result result;
    public final int updateCount;

    public ExecutionResult(Result result, int updateCount) {
        this.result = result;
        this.updateCount = result == null ? updateCount : -1;
    }
}
