package ZenriRel;

// Helpers for the local cache database.
public final class CacheSupport
{
    private CacheSupport()
    {
    }

    public static boolean needsSchema(MetadataConnection2 connection, SqlIdentifier cacheId) throws Exception
    {
        if (connection == null || cacheId == null)
            return false;
        TableInfo[] tables = connection.listTables(null, cacheId.getSchema(), cacheId.getValue(), null);
        return tables == null || tables.length == 0;
    }
}
