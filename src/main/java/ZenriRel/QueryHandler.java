package ZenriRel;

// Runs the SOAP query call (queryAll in archive mode) for the "query" input; the parser commits the rows (a COUNT() query gives one row with the reported size) and keeps the call's limit info in the request cache.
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

        StatementRunner parser = createQuery(options, "/Envelope/Body/" + operation.getName() + "Response/result/records");
        ServerUrlHelper server = SalesforceSessionLogin.getInstanceUrl(request);
        String[] size = new String[1];
        parser.setHandler(value -> size[0] = value);
        SoapCallInvoker call = new SoapCallInvoker(request, inputs, parser);
        call.setRequestTarget(server.getServerUrlBuilder().build(false));
        call.setSoapActionFor(envelope.getNamespace(), operation);
        call.setRequestBody(envelope);
        call.execute();
        parser.execute();
        if (request.rows.isEmpty() && size[0] != null && inputs.get("query").matches("(?is)\\s*SELECT\\s+COUNT\\(\\s*\\)\\s+FROM\\s.*")) {
            request.setValue("COUNT", size[0]);
            request.commitRow();
        }
    }
}
