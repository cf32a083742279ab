package ZenriRel;

// Told the query locator of the next result page while a query result is read.
interface LocatorListener {
  void setLocator(String locator);
}
