/*
 * Resolves no functions and returns null for every lookup, but allows any function call except
 * those the dialect blocks.
 */
package ZenriRel;

class NoOpResolver implements FunctionResolver
{
    @Override
    public SqlFunction resolve(FunctionCall call, boolean strict) throws Exception
    {
        return null;
    }

    @Override
    public SqlFunction resolve(String method, int paramsCount, String schema)
    {
        return null;
    }

    @Override
    public boolean isAllowedField(ExpressionBuilder builder, FunctionCall call,
                                  boolean strict)
    {
        // Call names are compared case-insensitively against SqlDialect.blockedFunctions.
        for (int i = 0; i < SqlDialect.blockedFunctions.length; ++i)
            if (StringUtils.isEqualNoCase(call.name, SqlDialect.blockedFunctions[i]))
                return false;

        return true;
    }
}
