package ZenriRel;

// Which result set of a bulk v2 ingest job to read.
public enum BulkResultType {
    SUCCESSFUL,
    FAILED,
    UNPROCESSED
}
