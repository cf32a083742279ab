package ZenriRel;

// Logs each request a connection runs (what it does and the statement), numbered in the order they come.
public class RequestLogger {
	private int count;

	public synchronized void log(Logger logger, String action, String statement) {
		count++;
		if (logger != null) {
			logger.log(2, LogCategory.QUERY, "Request {0} ({1}): {2}", count, action, statement);
		}
	}
}
