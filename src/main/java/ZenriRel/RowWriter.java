package ZenriRel;

// Writes the items a script call produces: initialize once, then writeItem for each item.
public interface RowWriter {
    void initialize(ExecutionContext context) throws ApiException3;

    void writeItem(ExecutionContext context, RsbItem item) throws ApiException3;
}
