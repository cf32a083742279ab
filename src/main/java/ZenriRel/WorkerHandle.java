package ZenriRel;

// Keeps a bulk download worker in the state store so it can be closed with the query.
class WorkerHandle implements AutoCloseable {
    public final BatchIterator worker;

    public WorkerHandle(BatchIterator worker) {
        this.worker = worker;
    }

    @Override
    public void close() throws Exception {
        worker.close();
    }
}
