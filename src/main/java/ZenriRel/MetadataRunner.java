package ZenriRel;

// Posts a SOAP envelope to a Salesforce SOAP endpoint and hands the response text to a parser step.
public class MetadataRunner {

    public enum RunnerListener {
        ENVELOPE
    }

    private final ApiRequest request;
    private final ExecutableStep parser;
    private String target;
    private String soapAction;
    private ClientProvider clientProvider;

    public MetadataRunner(ApiRequest request, ExecutableStep parser) {
        this.request = request;
        this.parser = parser;
    }

    public void setRequestTarget(String target) {
        this.target = target;
    }

    public void setSoapActionFor(String namespace, RunnerListener listener) {
        this.soapAction = listener == RunnerListener.ENVELOPE ? "\"\"" : namespace;
    }

    public void setClientProvider(ClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    public void execute() throws ApiException3 {
        Object connection = request.getObject("connection");
        String endpoint = connection instanceof BindOptions ? ServerUrlHelper.applyVersion(target, ServerUrlHelper.getApiVersion((BindOptions) connection)) : target;
        RequestInfo info = SoapRequestFactory.newXmlRequest(request, endpoint, "text/xml; charset=UTF-8");
        if (soapAction != null) {
            info.setHeader("SOAPAction", soapAction);
        }
        BaseEdiHandler handler = RequestRunner.prepare(info, parser);
        handler.setRequestBody(clientProvider.toXml());
        try {
            handler.send();
        } finally {
            handler.close();
        }
    }
}
