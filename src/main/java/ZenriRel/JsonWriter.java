package ZenriRel;

// Sends a request with its body and returns the response text.
public class JsonWriter {

	public String write(RequestBody body) throws ApiException3 {
		StringBuilder text = new StringBuilder();
		BaseEdiHandler handler = RequestRunner.prepare(body.getRequest(), new ExecutableStep() {
			public void reset() {
				text.setLength(0);
			}

			public void characters(char[] chars, int start, int length) {
				text.append(chars, start, length);
			}

			public void finish() {
			}
		});
		try {
			handler.setRequestBody(body.getRequest().getBody());
			handler.send();
		} finally {
			handler.close();
		}
		return text.toString();
	}
}
