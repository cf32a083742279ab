/*
 * Pages through the jobs/query endpoint under the session's data-services URL and emits one output
 * row per returned entry. execute sends a BulkQueryRequest for each page and follows the locator
 * found in the page's label until none is left. For each value it sets that value's own locator as
 * the ResultLocator option and then calls emitRow, so setOption must come before emitRow.
 */
package ZenriRel;

public class BulkQueryExecutor4 extends AbstractTask
    implements Callback
{

    public BulkQueryExecutor4()
    {
    }

    @Override
    public String getOperationName()
    {
        return null;
    }

    @Override
    public void execute(ApiRequest apirequest)
        throws ApiException3
    {
        // Stored on the inherited field before any request is sent.
        request = apirequest;
        String s = apirequest.getOption("JobId");
        String s1 = SalesforceSessionLogin.getInstanceUrl(apirequest).getDataServicesUrl().addPathSegments(new String[] {
            "jobs", "query"
        }).build(false);
        String s2 = null;
        // pages are fetched until no further locator is returned
        do
        {
            ValueList valuelist = (new BulkQueryRequest(apirequest, s1, s, s2)).send();
            // A null or empty label yields a null locator, which ends the loop after this page.
            s2 = extractLocator(valuelist.getLabel());
            int i = valuelist.getValues().size();
            for(int j = 0; j < i; j++)
            {
                apirequest.setOption("ResultLocator", extractLocator((String)valuelist.getValues().get(j)));
                apirequest.emitRow();
            }

        } while(!Strings.isEmpty(s2));
    }

    /**
     * Returns the "locator" string of a JSON text, or null for null or empty input.
     */
    private String extractLocator(String s)
    {
        if(Strings.isEmpty(s))
        {
            return null;
        } else
        {
            JsonReader jsonreader = new JsonReader(s);
            return jsonreader.getString("locator");
        }
    }
}
