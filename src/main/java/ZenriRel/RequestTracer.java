package ZenriRel;

// Follows a sign-in made of several HTTP calls: numbers the steps and keeps a line per call (URL without its query), so a failure tells where the chain stopped.
public class RequestTracer {
	private final StringBuilder log = new StringBuilder();
	private int step = 1;

	public void nextStep() {
		step++;
	}

	public String send(HttpConnection connection) throws ApiException3 {
		return run(connection, "GET");
	}

	public String sendWithBody(HttpConnection connection) throws ApiException3 {
		return run(connection, "POST");
	}

	public String getLog() {
		return log.toString();
	}

	private String run(HttpConnection connection, String method) throws ApiException3 {
		String url = connection.request.getUrl();
		int query = url == null ? -1 : url.indexOf('?');
		log.append(" Step ").append(step).append(": ").append(method).append(' ').append(query < 0 ? url : url.substring(0, query));
		try {
			String text = connection.execute();
			log.append(" succeeded.");
			return text;
		} catch (ApiException3 e) {
			log.append(" failed: ").append(Strings.getMessage(e));
			throw e;
		} finally {
			connection.close();
		}
	}
}
