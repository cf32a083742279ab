package ZenriRel;

// Runs the first page of a SOAP query (the "query" input) and tells the query command the locator of the next page.
class ResultPageCallback extends QueryHandler
{
    private final RequestOptions owner;

    public ResultPageCallback(RequestOptions owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3
    {
        super.execute(request);
        reportLocator(request, owner);
    }

    static void reportLocator(ApiRequest request, RequestOptions owner)
    {
        if (!(owner instanceof LocatorListener))
            return;
        request.flush();
        String locator = null;
        for (ConfigMap row : request.rows)
        {
            if (!Strings.isNullOrEmpty(row.get("rows@next")))
                locator = row.get("rows@next");
        }
        ((LocatorListener) owner).setLocator(locator);
    }
}
