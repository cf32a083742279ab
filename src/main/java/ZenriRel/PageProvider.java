package ZenriRel;

// Pages through a query result: told the locator of the next page whenever a response names one.
public interface PageProvider {
  void fetchPage(String locator);
}
