package ZenriRel;

// The rows a BulkCopy reads: a result together with the provider whose converter reads its values.
public class BulkCopySource {
    private final Result result;
    private final ConnectionContext provider;

    public BulkCopySource(Result result, ConnectionContext provider) {
        this.result = result;
        this.provider = provider;
    }

    public Result getResult() {
        return result;
    }
}
