package ZenriRel;

// One HTTP exchange whose response text goes back to the caller: write the body, then execute.
public class HttpConnection extends BaseEdiHandler {
	private final StringBuilder response = new StringBuilder();

	public HttpConnection(RequestInfo request) {
		super(null, request, null, true);
	}

	public void writeBody(String body) {
		setRequestBody(body);
	}

	public String execute() throws ApiException3 {
		response.setLength(0);
		send();
		return response.toString();
	}

	@Override
	public void characters(char[] chars, int start, int length) throws Exception {
		response.append(chars, start, length);
		super.characters(chars, start, length);
	}
}
