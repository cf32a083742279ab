package ZenriRel;

import java.nio.charset.StandardCharsets;

// The body a prepared request is sent with: text set here, or a multipart body already written to the request.
public class RequestBody {
	private final RequestInfo request;

	public RequestBody(RequestInfo request) {
		this.request = request;
	}

	public void setBody(String body) {
		request.setBody(body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	public RequestInfo getRequest() {
		return request;
	}

	public void close() {
		request.setBody(null);
	}
}
