package ZenriRel;

// One send of a prepared request whose response goes to a parser step.
public class RequestCallback {
	private final RequestInfo info;
	private final ExecutableStep parser;
	private final ApiRequest request;

	public RequestCallback(RequestInfo info, ExecutableStep parser, ApiRequest request) {
		this.info = info;
		this.parser = parser;
		this.request = request;
	}

	public void run() throws ApiException3 {
		info.setLogger((Logger) request.getObject("logger"));
		BaseEdiHandler handler = RequestRunner.prepare(info, parser);
		try {
			handler.send();
		} finally {
			handler.close();
		}
	}
}
