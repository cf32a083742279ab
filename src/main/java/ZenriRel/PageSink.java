package ZenriRel;

// Receives the locators of the result pages of a query, in page order.
public interface PageSink {
    void addPage(int index, String locator);
}
