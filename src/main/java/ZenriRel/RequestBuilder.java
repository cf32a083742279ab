package ZenriRel;

// Parses a JSON response and hands the object at the selected path to a row handler.
public class RequestBuilder implements ExecutableStep {
	private final JsonResultHandler response;
	private ExecuteOptions handler;

	public RequestBuilder(ApiRequest request) {
		this.response = new JsonResultHandler(request);
	}

	public void setPath(String path) {
		response.selectNode(null, path, false);
	}

	public void setHandler(ExecuteOptions handler) {
		this.handler = handler;
	}

	@Override
	public void reset() {
		response.reset();
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		response.characters(chars, start, length);
	}

	@Override
	public void finish() throws ApiException3 {
		response.finish();
		if (handler != null) {
			for (Object row : response.getRows()) {
				handler.process((ConfigMap) row);
			}
		}
	}
}
