package ZenriRel;

// Runs a request again, with a growing pause, while Salesforce answers with a transient error (query timeout, long-running request, server unavailable).
public class RetryRunner {
	private static final int ATTEMPTS = 4;
	private static final String[] RETRYABLE = { "QUERY_TIMEOUT", "REQUEST_RUNNING_TOO_LONG", "SERVER_UNAVAILABLE", "HTTP error 503" };
	private final BindOptions config;
	private final RequestCallback callback;

	public RetryRunner(BindOptions config, RequestCallback callback) {
		this.config = config;
		this.callback = callback;
	}

	public void execute(boolean retry) throws ApiException3 {
		int attempts = retry ? ATTEMPTS : 1;
		long pause = 1000;
		for (int attempt = 1;; attempt++) {
			try {
				callback.run();
				return;
			} catch (ApiException3 e) {
				if (attempt >= attempts || !isRetryable(e)) {
					throw e;
				}
			}
			if (!Strings.isNullOrEmpty(config.get("HttpTestFile"))) {
				continue;
			}
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw RteExceptions.dataSourceException(e);
			}
			pause *= 2;
		}
	}

	static boolean isRetryable(Exception e) {
		String message = Strings.getMessage(e);
		return message != null && Strings.containsAny(message, RETRYABLE);
	}
}
