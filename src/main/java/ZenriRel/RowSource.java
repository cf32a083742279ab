package ZenriRel;

// What a query's rows are fetched for; its fetch size is the batch size when the cursor sets none.
public interface RowSource {
  int getFetchSize() throws Exception;
}
