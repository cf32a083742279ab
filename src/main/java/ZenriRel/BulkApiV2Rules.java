package ZenriRel;

// Bulk API 2.0 jobs always run in parallel: a connection asking for serial jobs (BulkAPIConcurrencyMode=Serial) has to stay on Bulk API 1.0.
final class BulkApiV2Rules
{
	private BulkApiV2Rules()
	{
	}

	public static boolean requiresV1(BindOptions config, SelectQuery query)
	{
		return Strings.equalsIgnoreCase(Strings.trim(config.getProperty("BulkAPIConcurrencyMode")), "Serial");
	}
}
