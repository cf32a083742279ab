package ZenriRel;

// How often a bulk DML statement is sent again after its reused job turned out closed (connection property MaxRetries, once by default).
public class RetryPolicy {
	public static int getMaxRetries(ProviderApi connection) {
		return Math.max(0, Strings.toInt(connection.getProperty("MaxRetries"), 1));
	}
}
