package ZenriRel;

// Rows of one batch, fetched in the background and handed out as they arrive.
public interface BatchIterator extends Iterable<ConfigMap> {
    void setQueueSize(int size) throws ApiException3;

    void setOverflowPolicy(int policy) throws ApiException3;

    void setTimeoutSeconds(int seconds) throws ApiException3;

    boolean advance() throws ApiException3;

    boolean hasRowsFrom(int index) throws ApiException3;

    ConfigMap getConfig() throws ApiException3;

    void fetchInto(ApiRequest request) throws ApiException3;

    void close() throws ApiException3;
}
