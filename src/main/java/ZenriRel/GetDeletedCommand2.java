/*
 * Calls the SOAP getDeleted operation for one object type and date range and returns the deleted
 * records found in the response. execute validates the three required parameters and builds an
 * envelope with the session header, call options and typed elements. It then registers itself as
 * listener on a DeployRequest that reads records from the getDeletedResponse path, and sends the
 * envelope to the session's instance URL. onFinish completes the request once the response has
 * been handled.
 */
package ZenriRel;

/**
 * Returns the records of objectType that are deleted between startdate and enddate.
 *
 */
public class GetDeletedCommand2 implements Callback, Listener
{
	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void onFinish(ApiRequest request) throws ApiException3
    {
        request.finish();
    }

    @Override
    public void execute(ApiRequest aRequest) throws ApiException3
    {
        // Each required parameter is checked before any connection work, so a blank one fails
        // without a remote call.
        if ( Strings.isBlank(aRequest.getParameter("objecttype")) )
            throw MessageCatalog2.missingParameter(aRequest, "objecttype");
        if ( Strings.isBlank(aRequest.getParameter("startdate")) )
            throw MessageCatalog2.missingParameter(aRequest, "startdate");
        if ( Strings.isBlank(aRequest.getParameter("enddate")) )
            throw MessageCatalog2.missingParameter(aRequest, "enddate");

        ConnectionContext connBag = (ConnectionContext)aRequest.getObject("connection");
        ClientProvider envBuilder = new ClientProvider(aRequest);
        envBuilder.addSessionHeader(aRequest).addCallOptions(connBag.get("CallOptionsClient"));
        // Both dates are parsed, converted to UTC and formatted as yyyy-MM-dd'T'HH:mm:ssZ; the
        // namespace placed on getDeleted is the same one used for the SOAP action below.
        envBuilder.getBody()
                .addEmptyElement("getDeleted").queueEntry("xmlns", envBuilder.getNamespace())
                .addTypedElement("sObjectType", aRequest.getParameter("objecttype"))
                .addTypedElement("startDate", DateUtil.parse(aRequest.getParameter("startDate")).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"))
                .addTypedElement("endDate", DateUtil.parse(aRequest.getParameter("endDate")).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"))
                .close();

        DeployRequest resp = new DeployRequest(aRequest);
        resp.setListener(this);
        // Each deletedRecords element under the response result becomes one record.
        resp.setRecordPath( "/Envelope/Body/getDeletedResponse/result/deletedRecords");

        // remote call
        ServerUrlHelper server = SalesforceSessionLogin.getInstanceUrl(aRequest);
        SoapCallInvoker netRequest = new SoapCallInvoker(aRequest,resp);
        netRequest.setRequestTarget(server.getServerUrlBuilder().build(false));
        netRequest.setSoapActionFor(envBuilder.getNamespace(), SoapCallInvoker.SoapOperation.GET_DELETED);
        netRequest.setRequestBody(envBuilder);
        netRequest.execute();
    }
}
