package ZenriRel;

// Sends a RequestInfo through RequestRunner and feeds the response text to a CsvParser.
class RequestExecutor implements ExecutableStep {

	private final RequestInfo request;
	private final CsvParser parser;

	private RequestExecutor(RequestInfo request, CsvParser parser) {
		this.request = request;
		this.parser = parser;
	}

	public static RequestExecutor create(ApiRequest context, RequestInfo request, CsvParser parser) {
		return new RequestExecutor(request, parser);
	}

	public void execute() throws ApiException3 {
		RequestRunner.prepare(request, this).send();
	}

	@Override
	public void reset() {
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		parser.write(chars, start, length);
	}

	@Override
	public void finish() {
		parser.close();
	}
}
