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
        if ( Strings.isBlank(aRequest.getParameter("objecttype")) )
            throw MessageCatalog2.missingParameter(aRequest, "objecttype");
        if ( Strings.isBlank(aRequest.getParameter("startdate")) )
            throw MessageCatalog2.missingParameter(aRequest, "startdate");
        if ( Strings.isBlank(aRequest.getParameter("enddate")) )
            throw MessageCatalog2.missingParameter(aRequest, "enddate");

        ConnectionContext connBag = (ConnectionContext)aRequest.getObject("connection");
        SoapEnvelopeBuilder2 envBuilder = new SoapEnvelopeBuilder2(aRequest);
        envBuilder.addSessionHeader(aRequest).add(connBag.get("CallOptionsClient"));
        envBuilder.body()
                .startElement("getDeleted").attribute("xmlns", envBuilder.getNamespace())
                .addElement("sObjectType", aRequest.getParameter("objecttype"))
                .addElement("startDate", DateUtil.parse(aRequest.getParameter("startDate")).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"))
                .addElement("endDate", DateUtil.parse(aRequest.getParameter("endDate")).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"))
                .endElement();

        DeployRequest resp = new DeployRequest(aRequest);
        resp.setListener(this);
        resp.setRecordPath( "/Envelope/Body/getDeletedResponse/result/deletedRecords");

        // remote call
        SalesforceUrlResolver server = SalesforceSessionLogin.login(aRequest);
        SoapCallInvoker netRequest = new SoapCallInvoker(aRequest,resp);
        netRequest.setUrl((server.getEndpoint()).getUrl(false));
        netRequest.setAction(envBuilder.getNamespace(), SoapCallInvoker.SoapOperation.GET_DELETED);
        netRequest.setEnvelope(envBuilder);
        netRequest.invoke();
    }
}
