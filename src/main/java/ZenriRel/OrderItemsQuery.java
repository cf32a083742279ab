/*
 * Reads the items of one order through a REST service and emits each item as a row that also
 * carries the order's own fields as extra columns. execute first requests the order resource, and
 * while it runs onRecord gathers follow-up URLs; execute then fetches each of those URLs in turn.
 * The firstPage and needsFieldScan flags are state shared by execute, onRecord and queryRecords
 * that mark which phase is running. The order URL must be first in the collected list, because
 * only the first follow-up record is scanned for fields.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

public class OrderItemsQuery extends SalesforceQueryBase implements Callback, Listener {
    /**
     * Flat list of alternating field names and values from the order record, with names at even
     * positions and values at odd ones.
     */
    private final ArrayList<String> orderFields = new ArrayList<String>();
    private boolean needsFieldScan = true;
    private boolean firstPage = true;
    private final ArrayList<String> orderUrls = new ArrayList<String>();

    @Override
    public void execute(ApiRequest Request) throws ApiException3 {
        initialize(Request);

        // The order id comes from an OrderId condition in the WHERE clause, and the query cannot
        // run without one.
        String orderID = ConfigParser.extractValue((AbstractElement) query.getStatement().getWhereClause(), "OrderId");

        if (Strings.isNullOrEmpty(orderID))
            throw MessageCatalog2.requiredColumnsException((Exception) null, "OrderId");

        ServerUrlHelper serverInfo = SalesforceSessionLogin.getInstanceUrl(Request);
        // With an order id of A, this is the data services URL followed by commerce/sale/order/A.
        String instanceUrl = serverInfo.getDataServicesUrl().addPathSegments(new String[]{"commerce", "sale", "order", orderID}).build(false);
        String relativeUrl = serverInfo.getServerUrlBuilder().build(false);

        queryRecords(Request, instanceUrl);
        // Must be cleared before the follow-up requests so that queryRecords reads the whole /json
        // object and onRecord moves on to the field scan.
        firstPage = false;
        // the collected URLs are relative to the server, so they replace the services path
        for (String url : orderUrls) {
            queryRecords(Request, Strings.replacePattern(relativeUrl, "/services/.*", url));
        }
    }

    @Override
    public void onRecord(ApiRequest Request) {
        if (firstPage) {
            // collect the URL of the order and of each of its order items
            orderUrls.add(Request.getResult().getValue("attributes.url"));
            // Reads items from index 0 upward and stops at the first index whose URL is missing or
            // empty.
            for (int i = 0; !Strings.isNullOrEmpty(Request.getResult().getValue("orderitems.records." + i + ".attributes.url")); i++) {
                orderUrls.add(Request.getResult().getValue("orderitems.records." + i + ".attributes.url"));
            }
        }
        else if (needsFieldScan) {
            // the order itself: remember its fields as name/value pairs
            String[] list = Request.getResult().getKeys();
            for (int i = 0; i < list.length; i++) {
                orderFields.add(list[i]);
                orderFields.add(Request.getResult().getValue(list[i]));
            }
            // Only the first record after the initial page is scanned; every later record is
            // handled as an order item.
            needsFieldScan = false;
        } else {
            // an order item: add the order fields to it
            for (int i=0; i<orderFields.size(); i++, i++) {
                // Steps two at a time through the pairs; with [Id, 1, Status, Draft] the row gets
                // OrderId=1 and OrderStatus=Draft.
                Request.setColumn("Order" + orderFields.get(i), orderFields.get(i + 1));
            }
            Request.commitRow();
        }
    }

    @Override
    public String getOperationName() {
        return null;
    }

    private void queryRecords(ApiRequest Request, String Url) throws ApiException3 {
        RequestInfo requestInfo = SoapRequestFactory.newBearerRequest(Request, settings, Url, settings.getProperty("SessionId"), "application/json", "application/json");
        Hashtable Exceptions = new Hashtable();
        Exceptions.put("errorcodepath", new String[]{"/json/errorCode"});
        Exceptions.put("errormessagepath", new String[]{"/json/message"});
        JsonErrorHandler ErrorHandler = new JsonErrorHandler(Exceptions);

        ReportMetadataClient Output = new ReportMetadataClient(Request);
        ArrayList Paths = new ArrayList();
        // The first response lists records under records, while each follow-up resource is a
        // single object, so the whole document is read.
        if (firstPage) {
            Paths.add("/json/records");
        } else {
            Paths.add("/json");
        }
        Output.setPaths(Paths);
        Output.setListener(this);
        Output.setErrorHandler(ErrorHandler);
        BaseEdiHandler wwwQuery = RequestRunner.prepare(requestInfo, Output);

        try {
            wwwQuery.send();
        } catch (ApiException3 Ex) {

            // The JSON handler picks the error code and message out of the response body; when it
            // found one, that error is thrown instead of the caught exception.
            ApiException3 Error = ErrorHandler.getError();
            if (Error != null) {

                String Msg = Strings.getMessage(Error);

                // A no-records response for the given order id is rethrown as a data source error
                // that wraps the original exception.
                if (Msg.contains("[INVALID_FILTER_VALUE] No records return for given filter criteria and Order Id"))
                    throw RteExceptions.dataSourceCause(Ex, Msg);

                throw Error;
            }

            throw Ex;
        }
    }

}
