package ZenriRel;

// Collects the text of an HTTP answer: read() sends the request with the given method and returns the body.
public class ResponseReader implements ExecutableStep {
	private final StringBuilder text = new StringBuilder();

	public String read(BaseEdiHandler requester, String method) throws ApiException3 {
		requester.request.setMethod(method);
		requester.send();
		return text.toString();
	}

	@Override
	public void reset() {
		text.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		text.append(chars, start, length);
	}

	@Override
	public void finish() {
	}
}
