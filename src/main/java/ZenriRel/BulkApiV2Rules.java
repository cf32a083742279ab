package ZenriRel;

// Bulk API 2.0 jobs always run in parallel and carry no base64 fields: automatic mode with serial jobs (BulkAPIConcurrencyMode=Serial), or a statement on a base64 column, stays on Bulk API 1.0.
final class BulkApiV2Rules
{
	private BulkApiV2Rules()
	{
	}

	public static boolean requiresV1(BindOptions config, SelectQuery query)
	{
		return BulkApiSettings.getMode(config) == BulkApiMode.BULK_AUTO && Strings.equalsIgnoreCase(Strings.trim(config.getProperty("BulkAPIConcurrencyMode")), "Serial")
			|| BulkDmlStatement.hasBase64Column(config, query);
	}
}
