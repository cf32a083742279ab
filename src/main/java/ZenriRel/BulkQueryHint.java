package ZenriRel;

// Tells whether a statement asks to be run through the Bulk API (its UseBulkAPI property).
final class BulkQueryHint
{
    private BulkQueryHint()
    {
    }

    public static boolean isRequested(Statement2 statement)
    {
        return statement != null && Strings.toBoolean(statement.getProperty("UseBulkAPI"), false);
    }
}
