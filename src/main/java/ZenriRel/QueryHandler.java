package ZenriRel;

// Runs the SOAP query call (queryAll in archive mode) for the "query" input; the parser commits the rows and keeps the call's limit info in the request cache.
class QueryHandler extends AbstractTask implements Callback {

    @Override
    public String getOperationName() {
        return null;
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3 {
        this.request = request;
        BindOptions options = (BindOptions) request.getObject("connection");
        ConfigMap inputs = request.getProperties();
        SoapCallInvoker.SoapOperation operation = isArchiveMode(options)
                ? SoapCallInvoker.SoapOperation.QUERY_ALL : SoapCallInvoker.SoapOperation.QUERY;

        ClientProvider envelope = new ClientProvider(request);
        envelope.addSessionHeader(request).addCallOptions(options.get("CallOptionsClient"));
        envelope.addQueryOptions(inputs.get("batchsize"));
        envelope.getBody()
                .addEmptyElement(operation.getName()).queueEntry("xmlns", envelope.getNamespace())
                .addTypedElement("queryString", inputs.get("query"))
                .close();

        StatementRunner parser = createQuery(options, "/Envelope/Body/" + operation.getName() + "Response/result");
        ServerUrlHelper server = SalesforceSessionLogin.getInstanceUrl(request);
        SoapCallInvoker call = new SoapCallInvoker(request, inputs, parser);
        call.setRequestTarget(server.getServerUrlBuilder().build(false));
        call.setSoapActionFor(envelope.getNamespace(), operation);
        call.setRequestBody(envelope);
        call.execute();
    }
}
