package ZenriRel;

// The SOQL functions a Bulk API query may carry in its select list.
final class BulkQuerySupport
{
	private static final String[] FUNCTIONS = { "CONVERTCURRENCY", "TOLABEL" };

	private BulkQuerySupport()
	{
	}

	public static boolean isSupportedAggregate(String name)
	{
		return Strings.matches(FUNCTIONS, name, true);
	}
}
