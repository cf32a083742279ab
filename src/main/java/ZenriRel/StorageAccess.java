package ZenriRel;

// Bulk load of the rows of a result into a table of a data source; returns the rows it wrote.
public interface StorageAccess {
    IntRunBuffer a(Result result, SqlIdentifier table, ExecutionOptions options) throws Exception;
}
