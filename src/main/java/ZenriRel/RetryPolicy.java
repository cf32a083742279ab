package ZenriRel;

// How often a bulk DML statement is sent again after its reused job turned out closed (MaximumRequestRetries, once by default).
public class RetryPolicy {
	public static int getMaxRetries(ProviderApi connection) {
		return Math.max(0, Strings.toInt(connection.getProperty(ConfigKey.MaximumRequestRetries.name()), 1));
	}
}
