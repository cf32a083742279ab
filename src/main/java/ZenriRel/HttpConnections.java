package ZenriRel;

// Opens an HTTP exchange for a built request.
public final class HttpConnections {
	private HttpConnections() {
	}

	public static HttpConnection open(RequestInfo request) {
		return new HttpConnection(request);
	}
}
