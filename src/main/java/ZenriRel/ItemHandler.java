package ZenriRel;

// Receives the items an operation produces: prepare is called once before the first addItem.
public interface ItemHandler {
    void addItem(ExecutionContext context, RsbItem item) throws ApiException3;

    void prepare(ExecutionContext context) throws ApiException3;
}
