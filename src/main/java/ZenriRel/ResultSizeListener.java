package ZenriRel;

// Told the total record count ("size") a query response reports.
public interface ResultSizeListener {
  void onSize(String size);
}
