/*
 * Walks the paged result listing of a query field and reports each page's locator to a PageSink.
 * load requests {nextLocator}/{field}/resultPages and adds a locator query parameter on later
 * rounds. It streams each JSON response through a JsonStreamHandler whose callbacks land in
 * onRecord. onRecord records every page link under a running index and keeps the first
 * next-records link of the response, which load follows until none arrives. The ApiVersion setting
 * picks the JSON root path and link key. getResults returns a new empty list.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryResultPager
    implements Listener, ResultLoader
{
    private final ApiRequest connection_;
    private final String nextLocator_;
    private final String pagePath_;
    private final String linkKey_;
    private final String field_;
    private final PageSink sink_;
    private boolean done_;
    
    private String nextUrl_;
    private int pageIndex_;

    public QueryResultPager(ApiRequest connection, String nextLocator, String field, PageSink sink)
        throws ApiException3
    {
        connection_ = connection;
        nextLocator_ = nextLocator;
        field_ = field;
        sink_ = sink;
        
        double version = Strings.toDouble(((ConnectionSettings)connection.getProperty("connection")).get("ApiVersion"), 67.0);
        
        if(version >= 63.0)
        {
            pagePath_ = "/json/resultPages";
            linkKey_ = "resultUrl";
        }
        else
        {
            pagePath_ = "/json/resultChunks";
            linkKey_ = "resultLink";
        }
    }

    @Override
    public void load() throws Exception
    {
        String locator = null;
        // Page numbering restarts at zero for each load and keeps counting across all requests
        // within it.
        pageIndex_ = 0;
            
        do
        {   
            // Both per-request fields are cleared, so a response with no next-records link ends
            // the loop instead of repeating the previous locator.
            this.nextUrl_ = null;
            this.done_ = false;

            UrlBuilder u = new UrlBuilder(nextLocator_).addPathSegments(new String[] { field_, "resultPages" });
            
            if(!Strings.isNullOrEmpty(locator))
            {
                u.addQuery("locator", Strings.encode(locator));
            }
            
            RequestInfo requestInfo = SoapRequestFactory.newUncompressedBearerRequest(connection_, connection_.getConfig(), u.build(false), SalesforceOperation.getSessionId(connection_), "application/json", "application/json");
            
            Hashtable rootFilters = new Hashtable();
    
            // The path map delivers nextRecordsUrl values to onRecord under the key nextRecords,
            // and the version's link key under nextLink.
            rootFilters.put("/json/nextRecordsUrl", "nextRecords");
            rootFilters.put(linkKey_, "nextLink");
    
            JsonStreamHandler handler = new JsonStreamHandler(connection_);
    
            handler.setListener(this);
            handler.setPathMap(rootFilters);
            handler.setRootPath(pagePath_);
    
            BaseEdiHandler copier = RequestRunner.prepare(requestInfo, handler);
    
            copier.send();
    
            // nextUrl_ is filled by onRecord during send, and a null or empty value stops the
            // loop.
            locator = nextUrl_;
        }
        while(!Strings.isNullOrEmpty(locator));
    }

    @Override
    public List<ConfigMap> getResults() throws Exception
    {
        return new ArrayList<ConfigMap>();
    }

    @Override
    public void onRecord(ApiRequest response) throws ApiException3
    {
        // Only the link's locator query parameter is kept. A link carrying locator=abc stores
        // "abc" at the current index, and then the index advances; a link with no locator is
        // skipped and uses no index.
        String locator = extractLocator(response.getValues().get("nextLink"));
        
        if(!Strings.isNullOrEmpty(locator))
        {
            sink_.addPage(pageIndex_, locator);
            pageIndex_ += 1;
        }
        
        // only the first next-records link of a page is followed
        if(!done_)
        {
            String nextSection = response.getValues().get("nextRecords");
            
            if(!Strings.isNullOrEmpty(nextSection))
            {
                nextUrl_ = extractLocator(nextSection);
                done_ = true;
                
            }
        }
    }
    
    /**
     * Returns null for null or empty input; otherwise returns the locator parameter as parsed by
     * UrlQuery.
     */
    private String extractLocator(String url)
    {
        if(Strings.isNullOrEmpty(url))
        {
            return null;
        }
        
        return (new UrlQuery(url)).getParameter("locator");
    }
}
