package ZenriRel;

// One REST exchange whose response body, an error body included, goes to a parser step; failures come back as ParseException.
public class ConnectionHandler2 {
	private final BaseEdiHandler handler;

	public ConnectionHandler2(RequestInfo request, ExecutableStep parser) {
		this.handler = new BaseEdiHandler(null, request, parser, false);
	}

	public void setPayload(String payload) {
		handler.setRequestBody(payload);
	}

	public void execute() throws ParseException {
		try {
			handler.send();
		} catch (ParseException e) {
			throw e;
		} catch (ApiException3 e) {
			throw ErrorFactory2.wrap(e);
		} finally {
			handler.close();
		}
	}
}
