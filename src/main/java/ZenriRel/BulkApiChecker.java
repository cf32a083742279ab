package ZenriRel;

// Whether a statement asks for the Bulk API (its UseBulkAPI hint) and the concurrency mode its bulk job runs in.
final class BulkApiChecker
{
	private final boolean serial;

	private BulkApiChecker(boolean serial)
	{
		this.serial = serial;
	}

	public static boolean isBulkApi(Statement2 statement)
	{
		return BulkQueryHint.isRequested(statement);
	}

	public static BulkApiChecker getBulkStatus(Statement2 statement) throws ApiException
	{
		String mode = Strings.defaultIfEmpty(statement.getProperty("BulkAPIConcurrencyMode"), "Parallel").trim();
		if (Strings.equalsIgnoreCase(mode, "Serial"))
			return new BulkApiChecker(true);
		if (Strings.equalsIgnoreCase(mode, "Parallel"))
			return new BulkApiChecker(false);
		throw new ApiException(Strings.format("The attribute '{0}' expects one of the following values: {1}.", new String[] {"BulkAPIConcurrencyMode", "Parallel,Serial"}));
	}

	public boolean isSerial()
	{
		return serial;
	}
}
