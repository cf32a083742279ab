package ZenriRel;

// The API the query planner chose for a statement, kept in its bulk_api_support property.
final class ApiModeHint
{
    private ApiModeHint()
    {
    }

    public static ApiMode resolve(Statement2 statement)
    {
        String value = statement == null ? null : statement.getProperty("bulk_api_support");
        if (Strings.isNullOrEmpty(value))
            return ApiMode.UNKNOWN;
        String key = value.trim().toUpperCase().replace(' ', '_');
        for (ApiMode mode : ApiMode.values())
        {
            if (mode.name().equals(key))
                return mode;
        }
        if (key.endsWith("V1"))
            return ApiMode.BULK_API_V1;
        if (key.endsWith("V2"))
            return ApiMode.BULK_API_V2;
        return ApiMode.UNKNOWN;
    }
}
