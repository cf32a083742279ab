package ZenriRel;

// Runs the SOAP queryMore call for the "querylocator" input, reading the next page of a query, and tells the query command the locator after it.
class QueryMoreAction extends AbstractTask implements Callback
{
    private final RequestOptions owner;

    public QueryMoreAction(RequestOptions owner)
    {
        this.owner = owner;
    }

    @Override
    public String getOperationName()
    {
        return null;
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3
    {
        this.request = request;
        BindOptions options = (BindOptions) request.getObject("connection");
        ConfigMap inputs = request.getProperties();
        SoapCallInvoker.SoapOperation operation = SoapCallInvoker.SoapOperation.QUERY_MORE;

        ClientProvider envelope = new ClientProvider(request);
        envelope.addSessionHeader(request).addCallOptions(options.get("CallOptionsClient"));
        envelope.addQueryOptions(inputs.get("batchsize"));
        envelope.getBody()
                .addEmptyElement(operation.getName()).queueEntry("xmlns", envelope.getNamespace())
                .addTypedElement("queryLocator", inputs.get("querylocator"))
                .close();

        StatementRunner parser = createQuery(options, "/Envelope/Body/" + operation.getName() + "Response/result/records");
        ServerUrlHelper server = SalesforceSessionLogin.getInstanceUrl(request);
        SoapCallInvoker call = new SoapCallInvoker(request, inputs, parser);
        call.setRequestTarget(server.getServerUrlBuilder().build(false));
        call.setSoapActionFor(envelope.getNamespace(), operation);
        call.setRequestBody(envelope);
        call.execute();
        parser.execute();
        ResultPageCallback.reportLocator(request, owner);
    }
}
