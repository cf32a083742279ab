package ZenriRel;

// Where the next page of a record set is fetched from; an empty locator means there is no next page.
public class RecordCursor
{
    private final String locator;

    public RecordCursor(String locator)
    {
        this.locator = locator;
    }

    public String getLocator()
    {
        return locator;
    }

    public boolean hasMore()
    {
        return locator != null && locator.length() > 0;
    }
}
